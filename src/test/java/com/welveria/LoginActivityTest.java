package com.welveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.welveria.Database.UserDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void newUserRegistersAndReachesMainWithALocalRow() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String email = "new" + System.nanoTime() + "@example.com";
        type(activity, R.id.fragment_registration_first_name_edit_text, "Nina");
        type(activity, R.id.fragment_registration_last_name_edit_text, "New");
        type(activity, R.id.fragment_registration_email_edit_text, email);
        type(activity, R.id.fragment_registration_phone_edit_text, "+44123456789");
        type(activity, R.id.fragment_registration_postal_code_edit_text, "AB1 2CD");
        type(activity, R.id.fragment_registration_password_edit_text, "secret");
        type(activity, R.id.fragment_registration_repeat_password_edit_text, "secret");
        activity.findViewById(R.id.fragment_registration_privacy_policy_checkbox).performClick();
        long before = System.currentTimeMillis();
        activity.findViewById(R.id.fragment_registration_register_button).performClick();

        Server.await(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Cursor row = new UserDbHelper(activity).getReadableDatabase()
                .rawQuery("SELECT DATE FROM USER WHERE EMAIL = ?", new String[]{email});
        assertTrue(row.moveToFirst());
        assertTrue(Long.parseLong(row.getString(0)) >= before);
    }

    static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}

/*
 * Robolectric tests for LoginActivity against the local server. They cover registering through the
 * form, validation that stops a request, the privacy-policy popup, logging in with a wrong and
 * then a right password, and skipping the forms when the login flag is set. Most tests build a
 * fresh activity and wait through App.await for the server's answer.
 */
package com.welveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.welveria.Database.UserDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Fills each registration field, with fixed values for all but email, first name and the
     * repeated password. It then ticks the privacy box and presses register, and returns without
     * waiting, so callers can check either a form error or the server round trip.
     */
    private LoginActivity fillRegistration(String email, String firstName, String repeatPassword) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        App.type(activity, R.id.fragment_registration_first_name_edit_text, firstName);
        App.type(activity, R.id.fragment_registration_last_name_edit_text, "New");
        App.type(activity, R.id.fragment_registration_email_edit_text, email);
        App.type(activity, R.id.fragment_registration_phone_edit_text, "+44123456789");
        App.type(activity, R.id.fragment_registration_postal_code_edit_text, "AB1 2CD");
        App.type(activity, R.id.fragment_registration_password_edit_text, "secret");
        App.type(activity, R.id.fragment_registration_repeat_password_edit_text, repeatPassword);
        activity.findViewById(R.id.fragment_registration_privacy_policy_checkbox).performClick();
        activity.findViewById(R.id.fragment_registration_register_button).performClick();
        return activity;
    }

    @Test
    public void newUserRegistersAndReachesMainWithALocalRow() {
        // nanoTime keeps each email unique, even against a server that persists across runs.
        String email = "new" + System.nanoTime() + "@example.com";
        // Recorded before registering, so the stored DATE, taken from the clock during
        // registration, can be no earlier.
        long before = System.currentTimeMillis();
        LoginActivity activity = fillRegistration(email, "Nina", "secret");

        App.await(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Reads the row that the success path wrote, looked up by email. DATE is stored as TEXT,
        // so it is parsed before the comparison.
        try (Cursor row = new UserDbHelper(activity).getReadableDatabase()
                .rawQuery("SELECT FIRST_NAME, DATE FROM USER WHERE EMAIL = ?", new String[]{email})) {
            assertTrue(row.moveToFirst());
            assertEquals("Nina", row.getString(0));
            assertTrue(Long.parseLong(row.getString(1)) >= before);
        }
        // The email that sendUser stored must match the registered one.
        assertEquals(email, activity.sharedPreferences.getString(activity.getString(R.string.user_email), ""));
    }

    @Test
    public void aWrongFieldShowsItsErrorAndSendsNothing() {
        String email = "wrong" + System.nanoTime() + "@example.com";
        LoginActivity emptyName = fillRegistration(email, "", "secret");
        // An empty first name is caught by the form, which puts an error on that field.
        assertTrue(((EditText) emptyName.findViewById(R.id.fragment_registration_first_name_edit_text)).getError() != null);
        LoginActivity otherPassword = fillRegistration(email, "Nina", "other");
        // A repeated password that differs gets exactly this message on the repeat field.
        assertEquals("Password doesn't match!",
                ((EditText) otherPassword.findViewById(R.id.fragment_registration_repeat_password_edit_text)).getError().toString());

        App.await(() -> true);
        assertFalse(emptyName.isFinishing() || otherPassword.isFinishing());
        // Logging this email in directly gets a failed answer, which shows the server never
        // received either registration.
        assertEquals("failed", App.post("login.jsp", "email", email).get("status").getAsString());
    }

    @Test
    public void readThePrivacyPolicyShowsTheServersPageInAPopup() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The privacy text view opens a popup whose WebView loads the configured policy URL.
        App.click(activity, R.id.fragment_registration_read_privacy_policy_textview);

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        String url = shadowOf((WebView) popup.getContentView().findViewById(R.id.popup_webview)).getLastLoadedUrl();
        assertEquals(activity.getString(R.string.privacy_policy_url), url);
        // The test then fetches that URL itself and expects UTF-8 HTML that contains the policy
        // sentence.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals("text/html; charset=utf-8", page.getContentType());
        assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("Logging out clears the stored user"));
    }

    @Test
    public void alreadyRegisteredLogsInAndAWrongPasswordIsRefused() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Switches to the login form, the same route alreadyRegistered takes.
        App.click(activity, R.id.fragment_registration_already_registered_text_view);
        App.type(activity, R.id.login_email_edit_text, "old@example.com");
        App.type(activity, R.id.login_password_edit_text, "wrong");
        activity.findViewById(R.id.login_button).performClick();
        // Waits for any toast, then expects the server's error text, which the failed branch shows
        // unchanged.
        App.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // The same activity retries, which shows that a refused login leaves the form usable.
        App.type(activity, R.id.login_password_edit_text, "oldpass");
        activity.findViewById(R.id.login_button).performClick();
        App.await(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLoggedInStartSkipsStraightToMain() {
        Context context = RuntimeEnvironment.getApplication();
        // Only the login flag is set, with no stored user or email, and that alone is enough to
        // skip the forms.
        context.getSharedPreferences(context.getString(R.string.shared_preference), Context.MODE_PRIVATE).edit()
                .putBoolean(context.getString(R.string.login_status), true).apply();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        // setContentView never ran, so the registration container does not exist.
        assertNull(activity.findViewById(R.id.login_activity_container));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Robolectric tests that drive MainActivity through its start-up permission popup, the data it
 * stores between starts, the buttons that lead into each list, and the toolbar's activate and
 * logout items. Each test calls App.register(0) and builds an activity, then checks the fragment
 * App.shown names, the activity's fields (data, sharedPreferences, mToolbar, mProgressBar) and
 * what Robolectric's shadows recorded: popups, toasts, dialogs, permission requests and started
 * activities. Work that finishes later is waited out with App.await or by idling the main looper
 * before each assertion.
 */
package com.welveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Passed back to onRequestPermissionsResult and granted to the application in the first test.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Casts the holder's itemView to TextView, so each row's root view must be a TextView;
     * findViewHolderForAdapterPosition gives null for a position with no bound holder, and this
     * line would then throw.
     */
    static String rowText(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView).getText().toString();
    }

    private static String popupText(Application app) {
        // Runs 500 ms of main-looper time so that posted or delayed work showing the popup is done
        // before the latest popup is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        String text = ((TextView) popup.getContentView().findViewById(R.id.popup_permission_textview)).getText().toString();
        // The popup's button is clicked after its text is read; the first test then expects a
        // permission request with code 1 to follow.
        popup.getContentView().findViewById(R.id.popup_permission_button).performClick();
        return text;
    }

    @Test
    public void thePermissionPopupAsksAndOnlyAGrantLoadsTheData() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = App.login(App.register(0), "secret");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        assertEquals(app.getString(R.string.allow_write_permission), popupText(app));
        // Code 1 is the request code the test passes back to onRequestPermissionsResult below.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);

        // A denial must show the other popup text and leave data null, so no load starts without a
        // grant.
        main.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.write_permission_required), popupText(app));
        assertEquals(null, main.data);

        // The grant is made on the application as well as in grantResults, so a permission check
        // inside the activity also sees it.
        shadowOf(app).grantPermissions(STORAGE);
        main.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        // The load ends later, so the test waits for subjectTypeFragment before counting the two
        // subjects.
        App.await(() -> "subjectTypeFragment".equals(App.shown(main)));
        assertEquals(2, main.data.getSubjectList().size());
    }

    @Test
    public void theDataIsStoredAndTheNextStartKeepsItOnNoUpdatesButAnUnreadableFileLogsOut() {
        String email = App.register(0);
        MainActivity first = App.open(email);
        SharedPreferences preferences = first.sharedPreferences;
        // The stored date must equal the date that data.jsp answers for this email, and the
        // written file must hold the mock test's name.
        String date = preferences.getString(first.getString(R.string.question_file_date), "0");
        assertEquals(App.post("data.jsp", "email", email).get("date").getAsString(), date);
        assertTrue(first.readFromFile().contains("Mock test 1"));

        // A second start with a plain intent and no login step goes straight to
        // subjectTypeFragment; once the progress bar is gone it must still hold 8 questions and
        // the user, although the dates now match.
        Intent again = new Intent(first, MainActivity.class);
        MainActivity second = Robolectric.buildActivity(MainActivity.class, again).setup().get();
        assertEquals("subjectTypeFragment", App.shown(second));
        App.await(() -> second.mProgressBar.getVisibility() == View.GONE);
        assertEquals(8, second.data.getQuestionList().size());
        assertNotNull(second.data.getUser());

        // Text that is not the expected data makes the next start finish, open LoginActivity and
        // leave the file empty.
        second.writeToFile("unreadable");
        MainActivity third = Robolectric.buildActivity(MainActivity.class, again).setup().get();
        assertTrue(third.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(third).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", third.readFromFile());
    }

    @Test
    public void eachButtonListsItsItemsARowStartsAndRecordsItsTestAndBackReturns() {
        String email = App.register(0);
        MainActivity main = App.open(email);

        App.click(main, R.id.practiceButton);
        assertEquals("homeFragment", App.shown(main));
        RecyclerView list = App.list(main);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Practice 1", rowText(list, 0));
        // In the practice list the purchase button is hidden; a back press returns to
        // subjectTypeFragment.
        assertEquals(View.GONE, main.findViewById(R.id.purchaseButton).getVisibility());
        main.onBackPressed();
        assertEquals("subjectTypeFragment", App.shown(main));

        App.click(main, R.id.subjectButton);
        assertEquals("subjectsFragment", App.shown(main));
        assertEquals("Reading", rowText(App.list(main), 0));
        main.onBackPressed();

        App.click(main, R.id.mockupButton);
        list = App.list(main);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Mock test 1", rowText(list, 0));
        // Opening the mock test's row must record one started test, which arrives later, so
        // data.jsp is polled until userPurchaseList has one entry.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("questionFragment", App.shown(main));
        App.await(() -> App.post("data.jsp", "email", email).getAsJsonArray("userPurchaseList").size() == 1);

        // finish_exam returns to subjectTypeFragment, and a back press from there finishes the
        // activity.
        main.mToolbar.getMenu().performIdentifierAction(R.id.finish_exam, 0);
        assertEquals("subjectTypeFragment", App.shown(main));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    static void activate(MainActivity main, String code) {
        // The reset makes the await below wait for this activation's toast and not for one left
        // from an earlier call.
        ShadowToast.reset();
        main.mToolbar.getMenu().performIdentifierAction(R.id.activate, 0);
        // Idling lets the dialog that the menu item opens be created before getLatestDialog reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_activate_activate_edit_view)).setText(code);
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        App.await(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void theMenuActivatesACodeAndLogsOut() {
        MainActivity main = App.open(App.register(0));
        activate(main, "NO-SUCH-CODE");
        // An unknown code shows the error message as data.jsp's sibling page returns it;
        // "GROUP100" then succeeds and its code id "1" comes first in arrayListUniqueCode.
        assertEquals("This activation code is not valid", ShadowToast.getTextOfLatestToast());
        activate(main, "GROUP100");
        assertEquals(main.getString(R.string.activation_success), ShadowToast.getTextOfLatestToast());
        assertEquals("1", main.data.getArrayListUniqueCode().get(0).getId());

        main.mToolbar.getMenu().performIdentifierAction(R.id.logout, 0);
        // The default true makes this fail if login_status were removed rather than set to false.
        assertFalse(main.sharedPreferences.getBoolean(main.getString(R.string.login_status), true));
        assertEquals(main.getString(R.string.shared_preference_empty),
                main.sharedPreferences.getString(main.getString(R.string.user_email), ""));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}

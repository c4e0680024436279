/*
 * Robolectric tests, run against the local server, that check when lists may start tests. The
 * cases cover trial days counted from registration, an activation code, and a Play purchase with
 * its age. Each test registers a fresh user, logs in through LoginActivity, and uses open to read
 * both the purchase button and the result of tapping the first row.
 */
package com.welveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AccessTest {

    /** Opens a list and tells whether it is open: no purchase button, and its first row starts a test. */
    private static boolean open(MainActivity main, int typeButton) {
        App.click(main, typeButton);
        boolean purchaseHidden = main.findViewById(R.id.purchaseButton).getVisibility() == View.GONE;
        App.list(main).findViewHolderForAdapterPosition(0).itemView.performClick();
        boolean started = "questionFragment".equals(App.shown(main));
        // The button's visibility and the row's behaviour must agree. A list that shows the button
        // and still starts a test, or the reverse, fails here.
        assertEquals(purchaseHidden, started);
        // Ends any running exam through the toolbar menu, so the next list starts from the list
        // screen.
        main.mToolbar.getMenu().performIdentifierAction(R.id.finish_exam, 0);
        return started;
    }

    @Test
    public void theTrialOpensPracticeAndMockListsForTenDaysWhileSubjectsFollowThePurchaseAlone() {
        // Nine days after registration is still inside the trial. At ten days both lists are
        // closed, so the ten-day limit does not count as open.
        MainActivity nineDays = App.open(App.register(9));
        assertTrue(open(nineDays, R.id.practiceButton));
        assertTrue(open(nineDays, R.id.mockupButton));
        // Subjects stay closed through the whole trial because only a purchase opens them.
        assertFalse(open(nineDays, R.id.subjectButton));

        MainActivity tenDays = App.open(App.register(10));
        assertFalse(open(tenDays, R.id.practiceButton));
        assertFalse(open(tenDays, R.id.mockupButton));
    }

    @Test
    public void anActivationOpensTheClosedListsAtTheNextLoad() {
        // Thirty days puts the user past the trial, so any list that opens afterwards can only be
        // explained by the activation.
        MainActivity main = App.open(App.register(30));
        MainActivityTest.activate(main, "GROUP100");
        // A new MainActivity is built because the activation is only picked up when data loads
        // again.
        MainActivity next = App.main(new Intent(main, MainActivity.class));
        assertTrue(open(next, R.id.practiceButton));
        // An activation opens practice but, unlike a purchase, leaves subjects closed.
        assertFalse(open(next, R.id.subjectButton));
    }

    private static String purchased(int daysAgo) {
        // Registered ninety days ago, so the trial can never explain an open list.
        String email = App.register(90);
        // Sets the purchase directly on the server with a back-dated time. For daysAgo 59, date is
        // now minus 59 × 86,400,000 ms.
        App.post("enablePurchase.jsp", "email", email, "purchase_token", "token-" + email,
                "date", String.valueOf(System.currentTimeMillis() - daysAgo * App.DAY));
        return email;
    }

    @Test
    public void aPurchaseOpensEveryListUntilItIsSixtyDaysOldThenTheAppExpires() {
        MainActivity recent = App.open(purchased(59));
        assertTrue(open(recent, R.id.subjectButton));
        assertTrue(open(recent, R.id.practiceButton));

        // At sixty-one days MainActivity finishes right away and shows the expired message.
        MainActivity old = App.open(purchased(61));
        assertTrue(old.isFinishing());
        assertEquals(old.getString(R.string.app_expired), ShadowToast.getTextOfLatestToast());
        // A MainActivity started without the login intent finishes as well.
        assertTrue(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
    }

    @Test
    public void thePurchaseButtonLeavesAccessClosedUntilAPurchaseIsReportedAndRemoveBillingClearsIt() throws Exception {
        // Ten days after registration puts the user outside the trial. Tapping purchase on either
        // list must leave the button visible, because nothing has been bought yet.
        String email = App.register(10);
        MainActivity main = App.open(email);
        for (int list : new int[]{R.id.subjectButton, R.id.practiceButton}) {
            App.click(main, list);
            App.click(main, R.id.purchaseButton);
            assertEquals(View.VISIBLE, main.findViewById(R.id.purchaseButton).getVisibility());
            main.onBackPressed();
        }
        assertFalse(main.purchaseStatus);
        // The missing token is compared against the app's empty marker string rather than against
        // null.
        String empty = main.getString(R.string.shared_preference_empty);
        String tokenKey = main.getString(R.string.purchase_token);
        assertEquals(empty, main.sharedPreferences.getString(tokenKey, empty));

        // Only a test makes the billing stand-in report a purchase
        Field listener = BillingClient.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((PurchasesUpdatedListener) listener.get(main.billingHelper.mBillingClient)).onPurchasesUpdated(
                BillingClient.BillingResponse.OK,
                Collections.singletonList(new Purchase(main.getPackageName(), "token-1", System.currentTimeMillis())));
        // Runs the looper until the purchase's token appears in shared preferences.
        App.await(() -> "token-1".equals(main.sharedPreferences.getString(tokenKey, empty)));
        // The server now reports status "true", the mark of a Play purchase.
        assertEquals("true", App.post("data.jsp", "email", email).getAsJsonObject("purchaseModel").get("status").getAsString());
        assertTrue(open(main, R.id.subjectButton));
        assertTrue(open(main, R.id.practiceButton));

        // The remove-billing menu item clears the stored token and resets the in-memory flag.
        main.mToolbar.getMenu().performIdentifierAction(R.id.remove_billing, 0);
        assertEquals(empty, main.sharedPreferences.getString(tokenKey, empty));
        assertFalse(main.purchaseStatus);
    }
}

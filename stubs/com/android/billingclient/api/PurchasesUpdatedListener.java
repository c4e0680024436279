// Stand-in for Google Play Billing 1.x (com.android.billingclient), which no registry here serves:
// only the members that BillingHelper calls. It never charges: every billing flow answers unpaid.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}

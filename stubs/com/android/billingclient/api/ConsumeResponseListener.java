// Stand-in for Google Play Billing 1.x (com.android.billingclient), which no registry here serves:
// only the members that BillingHelper calls. It never charges: every billing flow answers unpaid.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(int billingResponseCode, String purchaseToken);
}

// Stand-in for Google Play Billing 1.x (com.android.billingclient), which no registry here serves:
// only the members that BillingHelper calls. It never charges: every billing flow answers unpaid.
package com.android.billingclient.api;

public class Purchase {
    private final String packageName, purchaseToken;
    private final long purchaseTime;

    public Purchase(String packageName, String purchaseToken, long purchaseTime) {
        this.packageName = packageName;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}

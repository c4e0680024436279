// Stand-in for Google Play Billing 1.x (com.android.billingclient), which no registry here serves:
// only the members that BillingHelper calls. It never charges: every billing flow answers unpaid.
package com.android.billingclient.api;

public class BillingFlowParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setSku(String sku) {
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}

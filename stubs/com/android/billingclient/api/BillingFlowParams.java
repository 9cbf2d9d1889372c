// Stand-in for com.android.billingclient.api.BillingFlowParams (Play Billing Library 4.x).
package com.android.billingclient.api;

public class BillingFlowParams {
    private final SkuDetails skuDetails;

    private BillingFlowParams(SkuDetails skuDetails) { this.skuDetails = skuDetails; }

    public SkuDetails getSkuDetails() { return skuDetails; }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private SkuDetails skuDetails;

        public Builder setSkuDetails(SkuDetails skuDetails) { this.skuDetails = skuDetails; return this; }

        /**
         * No check here; the library's build throws when no SkuDetails is set.
         */
        public BillingFlowParams build() { return new BillingFlowParams(skuDetails); }
    }
}

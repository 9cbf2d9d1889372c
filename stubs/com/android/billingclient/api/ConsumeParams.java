// Stand-in for com.android.billingclient.api.ConsumeParams (Play Billing Library 4.x).
package com.android.billingclient.api;

public class ConsumeParams {
    private final String purchaseToken;

    private ConsumeParams(String purchaseToken) { this.purchaseToken = purchaseToken; }

    public String getPurchaseToken() { return purchaseToken; }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private String purchaseToken;

        public Builder setPurchaseToken(String token) { this.purchaseToken = token; return this; }

        /**
         * No token check here; the library's build throws when no purchase token is set.
         */
        public ConsumeParams build() { return new ConsumeParams(purchaseToken); }
    }
}

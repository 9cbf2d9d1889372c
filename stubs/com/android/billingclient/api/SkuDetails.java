// Stand-in for com.android.billingclient.api.SkuDetails (Play Billing Library 4.x): a product's details
// as the Play Store lists them. The billing stand-in lists the products the code asks for by id, with no
// price (the Play Store that would price them is not here).
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String type;

    public SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() { return sku; }

    public String getType() { return type; }

    public String getPrice() { return ""; }

    public long getPriceAmountMicros() { return 0L; }

    public long getOriginalPriceAmountMicros() { return 0L; }

    public String getPriceCurrencyCode() { return ""; }

    // No Play Store here to say a subscription's period.
    public String getSubscriptionPeriod() { return ""; }
}

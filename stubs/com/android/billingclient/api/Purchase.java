// Stand-in for com.android.billingclient.api.Purchase (Google Play Billing Library 4.x, which runs only
// against the Play Store app). A purchase record built from its fields; the billing stand-in never
// hands one out on its own (billing answers unpaid), only a test's own call may create one.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String purchaseToken;
    private final ArrayList<String> skus;
    private final int purchaseState;
    private final boolean acknowledged;
    private final long purchaseTime;

    public Purchase(String purchaseToken, List<String> skus, int purchaseState, boolean acknowledged) {
        this.purchaseToken = purchaseToken;
        this.skus = new ArrayList<>(skus);
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
        this.purchaseTime = System.currentTimeMillis();
    }

    public String getPurchaseToken() { return purchaseToken; }

    public ArrayList<String> getSkus() { return skus; }

    public int getPurchaseState() { return purchaseState; }

    public boolean isAcknowledged() { return acknowledged; }

    /** The answer of BillingClient.queryPurchases: the query's result and the purchases owned. */
    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        public PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public BillingResult getBillingResult() { return billingResult; }

        public int getResponseCode() { return billingResult.getResponseCode(); }

        public List<Purchase> getPurchasesList() { return purchasesList; }
    }

    // Purchases the stand-in holds carry no Play order.
    public String getOrderId() { return ""; }

    // When the purchase was made: when the test built it.
    public long getPurchaseTime() { return purchaseTime; }
}

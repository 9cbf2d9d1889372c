// Stand-in for com.android.billingclient.api.BillingClient (Google Play Billing Library 4.x, which talks
// to the Play Store app). Billing is not rebuilt: the connection always succeeds, every purchase query
// answers OK with no purchases (unpaid), acknowledging and consuming answer ITEM_NOT_OWNED, product queries
// list the products asked for (unpriced), and every purchase flow ends BILLING_UNAVAILABLE (not paid). Only a test's own call
// to setPurchasesForTest may hand out purchases.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_NOT_OWNED = 8;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_UNAVAILABLE = 2;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_ALREADY_OWNED = 7;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static volatile List<Purchase> testPurchases = new ArrayList<>();

    /** Test hook: the purchases every later query answers with. Nothing in the app calls it. */
    public static void setPurchasesForTest(List<Purchase> purchases) {
        testPurchases = purchases == null ? new ArrayList<>() : new ArrayList<>(purchases);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * No call here checks ready; the library answers SERVICE_DISCONNECTED to calls made before
     * setup finishes.
     */
    private boolean ready;

    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) { return new Builder(); }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> answer = new ArrayList<>();
        for (String sku : params.getSkusList()) answer.add(new SkuDetails(sku, params.getSkuType()));
        handler.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), answer));
    }

    public BillingResult launchBillingFlow(android.app.Activity activity, BillingFlowParams params) {
        BillingResult notPaid = new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "no Play Store on this device");
        if (purchasesUpdatedListener != null) {
            handler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(notPaid, null));
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        boolean owned = false;
        // A match answers OK but keeps the purchase, so later queries still list it; the library's
        // consume ends ownership.
        for (Purchase p : testPurchases) owned |= p.getPurchaseToken().equals(params.getPurchaseToken());
        BillingResult result = owned ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "not owned");
        handler.post(() -> listener.onConsumeResponse(result, params.getPurchaseToken()));
    }

    public boolean isReady() { return ready; }

    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        handler.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void endConnection() { ready = false; }

    /**
     * skuType is ignored here and in queryPurchasesAsync: inapp and subs queries get the same test
     * purchases, where the library lists only the asked type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>(testPurchases));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> answer = new ArrayList<>(testPurchases);
        handler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), answer));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        boolean owned = false;
        // A match answers OK, but the held purchase stays unacknowledged in later queries, unlike
        // the library.
        for (Purchase p : testPurchases) owned |= p.getPurchaseToken().equals(params.getPurchaseToken());
        BillingResult result = owned ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "not owned");
        handler.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }

        public Builder enablePendingPurchases() { return this; }

        public BillingClient build() { return new BillingClient(listener); }
    }
}

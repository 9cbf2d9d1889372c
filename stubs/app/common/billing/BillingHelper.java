// Stand-in for the maker's billing helper library (app.common.billing.BillingHelper): one shared
// connection to Google Play Billing that screens query, buy and acknowledge through. It does the work
// through the BillingClient stand-in, so every purchase answers "not paid" unless a test made a member.
package app.common.billing;

import android.app.Activity;
import android.content.Context;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingHelper {
    private static final BillingHelper INSTANCE = new BillingHelper();

    private final List<PurchasesUpdatedListener> listeners = new CopyOnWriteArrayList<>();
    private BillingClient billingClient;

    public static BillingHelper getInstance() { return INSTANCE; }

    /** Builds the shared client once and connects it; later calls keep the first client. */
    public synchronized void initialize(Context context) {
        if (billingClient != null) return;
        billingClient = BillingClient.newBuilder(context.getApplicationContext())
                .setListener((result, purchases) -> {
                    for (PurchasesUpdatedListener l : listeners) l.onPurchasesUpdated(result.getResponseCode(), purchases);
                })
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new com.android.billingclient.api.BillingClientStateListener() {
            @Override public void onBillingSetupFinished(BillingResult billingResult) {}

            @Override public void onBillingServiceDisconnected() {}
        });
    }

    public void addPurchasesUpdatedListener(PurchasesUpdatedListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removePurchasesUpdatedListener(PurchasesUpdatedListener listener) { listeners.remove(listener); }

    public void querySkuDetails(List<String> skuIdList, String skuType, SkuDetailsCallback callback, BillingErrorCallback error) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(new ArrayList<>(skuIdList)).setType(skuType).build();
        billingClient.querySkuDetailsAsync(params, (result, list) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) callback.onSkuDetailsResponse(list);
            else error.onError(result.getResponseCode(), result.getDebugMessage());
        });
    }

    public void queryPurchases(String skuType, QueryPurchasesCallback callback, BillingErrorCallback error) {
        billingClient.queryPurchasesAsync(skuType, (result, purchases) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) callback.onQueryPurchases(purchases);
            else if (error != null) error.onError(result.getResponseCode(), result.getDebugMessage());
        });
    }

    /** Starts the purchase; a flow that can't start reports its code to error, its end goes to the listeners. */
    public void launchBillingFlow(Activity activity, SkuDetails skuDetails, BillingErrorCallback error) {
        BillingResult result = billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) error.onError(result.getResponseCode(), result.getDebugMessage());
    }

    public void acknowledgePurchase(String purchaseToken, AcknowledgeSuccessCallback success, BillingErrorCallback error) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
        billingClient.acknowledgePurchase(params, result -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) success.onAcknowledged(purchaseToken);
            else if (error != null) error.onError(result.getResponseCode(), result.getDebugMessage());
        });
    }
}

// Stand-in for the maker's billing helper library (app.common.billing), which wraps Google Play Billing.
package app.common.billing;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import java.util.List;

/** Told of every purchase flow's end with its response code and the purchases it made. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}

// Stand-in for the maker's billing helper library (app.common.billing), which wraps Google Play Billing.
package app.common.billing;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import java.util.List;

/** Told of the purchases the user owns. */
public interface QueryPurchasesCallback {
    void onQueryPurchases(List<Purchase> purchases);
}

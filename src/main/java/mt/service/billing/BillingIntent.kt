/*
 * Carries one purchase request's SKU, source, strategy, ad, currency, amount, request code and
 * order data as a Parcelable so it can pass between Android components. writeToParcel and the
 * Parcel constructor must agree field by field, and CREATOR rebuilds instances from that stream.
 */
package mt.service.billing

import android.os.Parcel
import android.os.Parcelable

data class BillingIntent(
    val sku: String,
    val from: String,
    val adFrom: String,
    val biid: String,
    val blStrategy: String,
    val dispatchID: String,
    val strategy: String,
    val adID: String,
    val currency: String,
    val amount: String,
    val blChId: String,
    val requestCode: Int,
    val firstSubscriptionStyle: Boolean?,
    val orderData: HashMap<String, String>,
) : Parcelable {

    // Reads fields in the same order as writeToParcel writes them
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readInt(),
        source.readValue(Boolean::class.java.classLoader) as Boolean?,
        source.readSerializable() as HashMap<String, String>
    )

    override fun describeContents(): Int = 0

    /**
     * Any field added, removed or reordered here must change in the Parcel constructor at the same
     * position, or every later read shifts.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(sku)
        dest.writeString(from)
        dest.writeString(adFrom)
        dest.writeString(biid)
        dest.writeString(blStrategy)
        dest.writeString(dispatchID)
        dest.writeString(strategy)
        dest.writeString(adID)
        dest.writeString(currency)
        dest.writeString(amount)
        dest.writeString(blChId)
        dest.writeInt(requestCode)
        // writeValue keeps null apart from false, so the nullable flag survives the round trip.
        dest.writeValue(firstSubscriptionStyle)
        // The map goes through Java serialization, and the reading constructor casts it back to a
        // HashMap.
        dest.writeSerializable(orderData)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BillingIntent> = object : Parcelable.Creator<BillingIntent> {
            override fun createFromParcel(source: Parcel): BillingIntent = BillingIntent(source)
            override fun newArray(size: Int): Array<BillingIntent?> = arrayOfNulls(size)
        }
    }
}

package com.bi.basesdk.pojo

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * One subscription goods entry of the server pay config ("pay_conf"): the Google Play sku, the
 * title, short and detailed description shown next to it, and the discount in percent (0 = none)
 * the original price is derived from. Parcelable so a goods list can travel in fragment arguments.
 */
class MoreInfo() : Parcelable {
    @SerializedName("sku")
    var sku: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("desc")
    var desc: String? = null

    @SerializedName("detail_desc")
    var detailDesc: String? = null

    @SerializedName("discount")
    var discount: Int = 0

    /** 1 marks the plan selected when the subscription screen opens. */
    @SerializedName("active")
    var active: Int = 0

    /** 0 hides the plan's period price, leaving its description alone; shown by default. */
    @SerializedName("show_price")
    var priceShown: Int = 1

    fun showPrice(): Boolean = priceShown != 0

    constructor(parcel: Parcel) : this() {
        sku = parcel.readString()
        title = parcel.readString()
        desc = parcel.readString()
        detailDesc = parcel.readString()
        discount = parcel.readInt()
        active = parcel.readInt()
        priceShown = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sku)
        parcel.writeString(title)
        parcel.writeString(desc)
        parcel.writeString(detailDesc)
        parcel.writeInt(discount)
        parcel.writeInt(active)
        parcel.writeInt(priceShown)
    }

    override fun describeContents(): Int = 0

    override fun toString(): String = "MoreInfo(sku=$sku, title=$title, discount=$discount)"

    companion object CREATOR : Parcelable.Creator<MoreInfo> {
        override fun createFromParcel(parcel: Parcel): MoreInfo = MoreInfo(parcel)

        override fun newArray(size: Int): Array<MoreInfo?> = arrayOfNulls(size)
    }
}

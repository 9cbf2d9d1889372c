package com.ai.fly.pay.inapp.widget

import android.os.Parcel
import android.os.Parcelable
import com.ai.fly.pay.inapp.banner.Video
import com.google.gson.annotations.SerializedName

/**
 * A picture entry of the goods config ("pic"): a banner entry with a cover only (no video url is
 * needed), shown in the subscription banner and the pay-exit dialog.
 */
class Pic() : Video() {
    /** The caption shown under the picture in the pay-exit dialog. */
    @SerializedName("title")
    var title: String? = null

    constructor(parcel: Parcel) : this() {
        cover = parcel.readString()
        url = parcel.readString()
        title = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(title)
    }

    companion object CREATOR : Parcelable.Creator<Pic> {
        override fun createFromParcel(parcel: Parcel): Pic = Pic(parcel)

        override fun newArray(size: Int): Array<Pic?> = arrayOfNulls(size)
    }
}

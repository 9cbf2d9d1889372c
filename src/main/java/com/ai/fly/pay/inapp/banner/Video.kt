package com.ai.fly.pay.inapp.banner

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * One banner entry of the subscription page ("video" in the goods config): the cover image shown
 * first and the video url played over it. Parcelable so the list can travel in fragment arguments.
 */
open class Video() : Parcelable {
    @SerializedName("cover")
    var cover: String? = null

    @SerializedName("url")
    var url: String? = null

    constructor(parcel: Parcel) : this() {
        cover = parcel.readString()
        url = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cover)
        parcel.writeString(url)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Video> {
        override fun createFromParcel(parcel: Parcel): Video = Video(parcel)

        override fun newArray(size: Int): Array<Video?> = arrayOfNulls(size)
    }
}

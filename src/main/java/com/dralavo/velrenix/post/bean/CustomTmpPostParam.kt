package com.dralavo.velrenix.post.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * Parcelable written by hand (the parcelize compiler plugin served for Kotlin 2.1.21 is built for the
 * shaded embeddable compiler, which kotlin-maven-plugin does not run), so this can pass through Bundles.
 */
data class CustomTmpPostParam (
        var config: String? = "",
        var bgVideoId: Long = 0 ,
        var minVersion: String? = null,
        var bgVideoLocalPath: String? = null ,
        var effectResultVideoPath: String? = null
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(config); dest.writeLong(bgVideoId); dest.writeString(minVersion)
        dest.writeString(bgVideoLocalPath); dest.writeString(effectResultVideoPath)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CustomTmpPostParam> {
            override fun createFromParcel(p: Parcel) =
                CustomTmpPostParam(p.readString(), p.readLong(), p.readString(), p.readString(), p.readString())
            override fun newArray(size: Int) = arrayOfNulls<CustomTmpPostParam>(size)
        }
    }
}

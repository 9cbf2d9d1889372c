/*
 * Carries two Int settings, video and image, both starting at 10, as a Parcelable; no field data
 * goes into the parcel, so an instance rebuilt through CREATOR always has both values back at 10.
 */
package com.bi.minivideo.main.camera.localvideo.multiclip

import android.os.Parcel
import android.os.Parcelable

class ChooseBean() : Parcelable {

    var video: Int = 10
    var image: Int = 10

    constructor(source: Parcel) : this() {
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChooseBean> =
            object : Parcelable.Creator<ChooseBean> {
                override fun createFromParcel(source: Parcel): ChooseBean {
                    return ChooseBean(source)
                }

                override fun newArray(size: Int): Array<ChooseBean?> {
                    return arrayOfNulls(size)
                }
            }
    }
}

/*
 * A music category with an id, a name and an icon URL that travels through a Parcel. writeToParcel
 * and the Parcel constructor must handle id, name and iconUrl in the same order. CREATOR is the
 * object Android uses to rebuild instances and arrays.
 */
package com.bi.musicstore.music

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

class MusicCategory(@JvmField var id: Int = 0,
                    @JvmField var name: String? = null,
                    @JvmField var iconUrl: String? = null) : Parcelable {

    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        name = parcel.readString()
        iconUrl = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(iconUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MusicCategory> {
        override fun createFromParcel(parcel: Parcel): MusicCategory {
            return MusicCategory(parcel)
        }

        override fun newArray(size: Int): Array<MusicCategory?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * A category with a required type and an optional name, mapped from JSON by Gson and passed
 * between Android components as a Parcelable. writeToParcel and createFromParcel handle the fields
 * in the same order, type and then name.
 */
package com.dralavo.velrenix.bgcategory.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlin.jvm.JvmField
import androidx.annotation.Keep

@Keep
data class SydeZoCategory(
    @SerializedName("type")
    var type: String,
    @SerializedName("name")
    var name: String?
) :Parcelable{
    companion object{
        @JvmField
        val CREATOR = object :Parcelable.Creator<SydeZoCategory>{
            override fun createFromParcel(parcel: Parcel): SydeZoCategory {
                // Reads the fields in the order writeToParcel writes them; the !! throws if the
                // type string comes back null.
                return SydeZoCategory(parcel.readString()!!,parcel.readString())
            }

            override fun newArray(size: Int): Array<SydeZoCategory?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(name)
    }
}

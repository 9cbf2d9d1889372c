package tv.athena.util

import android.os.Parcel
import android.os.Parcelable

/**
 * Parcelable degenerated to its Kotlin alias
 */
interface KotlinParcelable : Parcelable {

    /**
     * Redeclared abstract so every implementer must supply both members.
     */
    override fun describeContents(): Int

    override fun writeToParcel(dest: Parcel, flags: Int)
}

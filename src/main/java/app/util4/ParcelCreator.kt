/*
 * Parcelable creator that hands each read to an assignable reader; the reader must be set before
 * createFromParcel runs.
 */
package app.util4

import android.os.Parcel
import android.os.Parcelable

class ParcelCreator : Parcelable.Creator<Any> {
    lateinit var reader: (Parcel) -> Any
    override fun createFromParcel(source: Parcel): Any {
        return reader.let { it(source) }
    }

    override fun newArray(size: Int): Array<out Any?> {
        return arrayOfNulls<Any>(size)
    }

}

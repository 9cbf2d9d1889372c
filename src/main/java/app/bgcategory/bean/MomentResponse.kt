/*
 * Gson response whose optional data block holds one moment id, read from the momid key.
 */
package app.bgcategory.bean

import com.ai.fly.base.bean.BasicRestResponse
import com.google.gson.annotations.SerializedName

class MomentResponse :BasicRestResponse() {


    @SerializedName("data")
    var data : MomentData? = null

    /**
     * Identity rests on momentId alone, since equals and hashCode ignore everything else; a
     * missing key leaves the value at 0.
     */
    class MomentData {
        @SerializedName("momid")
        var momentId: Long = 0

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is MomentData) return false
            return momentId == other.momentId
        }

        override fun hashCode(): Int {
            return momentId.hashCode()
        }

        override fun toString(): String {
            return "Data(momentId=$momentId)"
        }


    }
}

/*
 * Gson response whose optional data block carries one background video id, and compares and hashes
 * by that id alone.
 */
package app.bgcategory.bean

import com.ai.fly.base.bean.BasicRestResponse
import com.google.gson.annotations.SerializedName

class BgVideoResponse : BasicRestResponse() {
    @SerializedName("data")
    var data: BgVideoData? = null

    /**
     * Defaults to 0 when built without arguments; equals and hashCode read only bgVideoId, so
     * instances with the same id match in sets and maps.
     */
    class BgVideoData(@field:SerializedName("bg_vid") var bgVideoId: Long = 0) {

        override fun toString(): String {
            return "Data(bgVideoId=$bgVideoId)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is BgVideoData) return false
            return bgVideoId == other.bgVideoId
        }

        override fun hashCode(): Int {
            return bgVideoId.hashCode()
        }
    }

}

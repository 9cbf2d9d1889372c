/*
 * Gson response for one page of videos: the total counts plus the item list, compared by value
 * over all three fields.
 */
package app.bgcategory.bean

import com.ai.fly.base.bean.BasicRestResponse
import com.google.gson.annotations.SerializedName
import com.dralavo.velrenix.bean.SydeZoVideo

class VideoListResponse : BasicRestResponse(){

    @SerializedName("data")
    var data :VideoListData? =null

    class VideoListData{
        @SerializedName("totalCount")
        var totalCount :Int=0

        @SerializedName("totalPageCount")
        var totalPageCount :Int = 0

        /**
         * If the JSON has no list key, Gson leaves this unset, and any read, including from
         * equals, hashCode or toString, throws.
         */
        @SerializedName("list")
        lateinit var list : ArrayList<SydeZoVideo>


        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is VideoListData) return false
            return totalCount == other.totalCount && totalPageCount == other.totalPageCount && list == other.list
        }

        override fun hashCode(): Int {
            // The usual 31-multiplier mix over the same fields that equals compares, so equal
            // objects get equal hashes.
            var result = totalCount
            result = 31 * result + totalPageCount
            result = 31 * result + list.hashCode()
            return result
        }

        override fun toString(): String {
            return "Data(totalCount=$totalCount, totalPageCount=$totalPageCount, list=$list)"
        }


    }
}

/*
 * Gson-mapped video record that serves its fields through the IVideoData interface, so list and
 * player code can read cover, id, title, duration and preview streams without knowing the JSON
 * keys. The duration and previewVideos values have no defaults, so building it directly needs
 * both.
 */
package com.dralavo.velrenix.bean

import com.bi.basesdk.pojo.PreviewVideos
import com.google.gson.annotations.SerializedName

data class SydeZoVideo(
        @SerializedName("id") var id :Long = 0L,
        @SerializedName("title") var title :String? = null,
        @SerializedName("url") var url :String? = null,
        @SerializedName("img") var img :String? = null,
        @SerializedName("duration") var duration :Int,
        @SerializedName("preview_videos") var previewVideos :PreviewVideos): IVideoData{
        override fun cover(): String? {
                return img
        }

        override fun duration(): Int {
                return duration
        }

        override fun id(): Long {
                return id
        }

        /**
         * A missing url comes back as an empty string rather than null, so callers always get a
         * non-null path.
         */
        override fun path(): String {
                return url?:""
        }

        override fun playUrl(): PreviewVideos {
                return previewVideos
        }

        override fun title(): String? {
                return title
        }

}

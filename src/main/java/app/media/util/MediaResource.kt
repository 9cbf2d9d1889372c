/*
 * Turns the JSON selection stored on an InputBean, or on each of its multiPath entries, into
 * UriResource objects pointing at readable local files. Both functions read the path and
 * resourceType keys, map image and multi_image to type 1 and everything else to 2, and skip
 * entries whose file is missing or unreadable.
 */
package app.media.util

import android.net.Uri
import android.text.TextUtils
import com.yy.bi.videoeditor.mediapicker.UriResource
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.pojo.InputMultiBean
import java.io.File
import org.json.JSONObject

fun parseSelectData(bean: InputBean?): UriResource? {
    if (bean != null && !TextUtils.isEmpty(bean.selectDataJson)) {
        // Malformed JSON is printed and the function returns null.
        try {
            val json = JSONObject(bean.selectDataJson)
            val file = File(json.optString("path"))
            if (file.exists() && file.canRead()) {
                // 图片类型为1，其他为2
                val type = when (json.optString("resourceType")) {
                    "image", "multi_image" -> 1
                    else -> 2
                }
                return UriResource(
                    Uri.fromFile(file),
                    10000L, type
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    return null
}

fun parseMultiSelectData(bean: InputBean?): List<UriResource> {
    val list: ArrayList<UriResource> = ArrayList()
    if (bean == null) return list

    val multiPath: MutableList<InputMultiBean>? = bean.multiPath
    val resource: ArrayList<UriResource> = ArrayList()
    var entry: InputMultiBean? = null
    var item: UriResource? = null
    if (multiPath != null) {
        for (i in multiPath) {
            entry = i
            if (TextUtils.isEmpty(entry.selectDataJson)) continue
            // The try sits inside the loop, so a bad entry is skipped while the others are still
            // collected in order.
            try {
                val json = JSONObject(entry.selectDataJson)
                val file = File(json.optString("path"))
                if (file.exists() && file.canRead()) {
                    // 图片类型为1，其他为2
                    val type = when (json.optString("resourceType")) {
                        "image", "multi_image" -> 1
                        else -> 2
                    }
                    item = UriResource(
                        Uri.fromFile(file),
                        10000L, type
                    )
                    resource.add(item)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // The result is never null; an empty list comes back when nothing qualified.
    if (resource.size > 0)
        return resource
    return list
}

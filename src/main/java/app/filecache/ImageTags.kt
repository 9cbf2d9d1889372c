/*
 * Builds the set of processing tags an input needs from the bean's type and feature fields, plus
 * an optional face-detect JSON file. A null inputBean gives an empty set. Because the result is a
 * set, the several checks that add "segment" or "venus" still leave one entry each.
 */
package app.filecache

import android.text.TextUtils
import com.yy.bi.videoeditor.pojo.InputBean
import java.io.File
import org.json.JSONObject

fun collectTags(inputBean: InputBean?, faceDetectFile: String?): HashSet<String> {
    var tags = HashSet<String>()
    inputBean?.let {
        if (inputBean.type == "segmentimage") {
            tags.add("segment")
        } else if (inputBean.type == "headsegmentimage") {
            tags.add("head")
        }
        if (!it.hair.isNullOrEmpty()) {
            tags.add("hair")
        }
        if (!it.clothes.isNullOrEmpty()) {
            tags.add("clothes")
        }
        if (!it.sky.isNullOrEmpty()) {
            tags.add("sky")
        }
        if (it.needSegmentMask) {
            tags.add("segment")
        }
        if (it.needFace) {
            tags.add("venus")
        }
        if (!TextUtils.isEmpty(it.comic)) {
            tags.add("comic")
        }
        if (!TextUtils.isEmpty(it.cartoon)) {
            tags.add("cartoon")
        }
        if (!faceDetectFile.isNullOrEmpty()) {
            try {
                // The whole file is read and parsed as one JSON object. A missing file or
                // malformed JSON is caught below, and the tags gathered so far are kept.
                var jobj = JSONObject(File(faceDetectFile).readText())
                if (jobj.has("faceDetectFile") || jobj.has("faceDetectFiles")) {
                    tags.add("venus")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    return tags;
}

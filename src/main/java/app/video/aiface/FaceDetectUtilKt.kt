/*
 * Decides which editor inputs need face detection from a server JSON reply. Each input's own AI
 * type key is checked for a true "need_face" flag, and only if that fails are the AI type keys of
 * its AI tasks' server params checked. Every multi-path entry is judged by its AI tasks alone.
 */
package app.video.aiface

import android.text.TextUtils
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.pojo.InputMultiBean
import org.json.JSONObject

//判断JSON 中是否设置编辑器需要的人脸检测信息
fun hasFaceDetectFlag(jsonObject: JSONObject, key: String?): Boolean {
    var serverAiType = key
    return if (TextUtils.isEmpty(serverAiType)) {
        false
    } else {
        // optJSONObject gives null when the key is missing or does not hold an object, so an
        // unknown type reads as false.
        val json: JSONObject? = jsonObject.optJSONObject(serverAiType)
        json?.optBoolean("need_face") ?: false
    }
}

/**
 * Returns on the first param whose type is flagged; null task lists, configs and params are
 * skipped, and an empty list gives false.
 */
fun hasAiTaskFaceDetect(jsonObject: JSONObject, aiTasks: List<InputMultiBean.AITask>?): Boolean {
    if (aiTasks != null && aiTasks.isNotEmpty()) {
        for (aiTask in aiTasks) {
            val serverInputCfg = aiTask.serverInputCfg
            if (serverInputCfg != null) {
                val params = serverInputCfg.params
                if (params != null) {
                    for (param in params){
                        if (hasFaceDetectFlag(jsonObject, param.serverAiType)) {
                            return true
                        }
                    }
                }
            }
        }
    }
    return false
}


fun markNeedFaceDetection(result: Any?, inputBeans: List<InputBean>?) {
    if (result != null && inputBeans != null) {
        try {
            // A reply whose string form is not valid JSON throws here and is only logged, so no
            // bean is changed.
            val jsonObject = JSONObject(result.toString())
            for (inputBean in inputBeans) {
                inputBean.needFaceDetection = hasFaceDetectFlag(jsonObject, inputBean.serverAiType)
                if (!inputBean.needFaceDetection) {
                    inputBean.needFaceDetection = hasAiTaskFaceDetect(
                        jsonObject,
                        inputBean.aiTasks
                    )
                }
                val multiPath: List<InputMultiBean>? = inputBean.multiPath
                if (multiPath != null) {
                    for (multiBean in multiPath) {
                        // Each entry's flag is overwritten on every call and ignores the parent's
                        // serverAiType.
                        multiBean.needFaceDetection = hasAiTaskFaceDetect(jsonObject, multiBean.aiTasks)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

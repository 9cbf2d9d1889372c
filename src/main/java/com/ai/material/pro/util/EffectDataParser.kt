/*
 * Builds the editing model for a downloaded effect package and edits its text data. parse reads
 * the package's effect descriptor and optional UI config into an EffectWrapper, turning normalized
 * placement parameters into pixel positions against the background video size. getEffectVideoList
 * resolves the extra videos a template declares, leaving out the background video itself, and
 * replaceEffectText rewrites a template JSON file in place with new text at the given keys.
 */
package com.ai.material.pro.util

import com.ai.material.pro.bean.EffectWrapper
import com.ai.material.pro.bean.OFEffectInfo
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.pojo.timeline.EffectVideoBean
import com.yy.bi.videoeditor.pojo.uiinfo.UIInfoConf
import app.media.util.FileUtils
import java.io.File
import app.log.Logger

class EffectDataParser {

    /**
     * Maps a positional list to a transform: indexes 0 and 1 are fractions of the background width
     * and height, 2 is scale and 3 is rotation. For example [0.5, 0.25, 1.2, 90] on 1280x720 gives
     * x 640 and y 180. Entries past index 3 are ignored, and a shorter or empty list still yields
     * an object whose unset fields keep their defaults.
     */
    private fun parseTransformInfo(
        initParams: List<Float>?,
        bgVideoWidth: Int,
        bgVideoHeight: Int
    ): EffectWrapper.TransformInfo? {
        if (initParams == null) {
            return null
        }
        val transformInfo = EffectWrapper.TransformInfo()
        val count = initParams.size
        for (i in 0 until count) {
            when (i) {
                0 -> transformInfo.x = initParams[i] * bgVideoWidth
                1 -> transformInfo.y = initParams[i] * bgVideoHeight
                2 -> transformInfo.scale = initParams[i]
                3 -> transformInfo.rotate = initParams[i]
            }
        }
        return transformInfo
    }

    /**
     * Returns null when the config declares no videos; otherwise a list that can still be empty if
     * every entry is skipped.
     */
    fun getEffectVideoList(
        uiInfoConf: UIInfoConf?,
        templateAbsoluteDir: String, // 模板文件对应的绝对路径
        bgVideoPath: String
    ): ArrayList<EffectVideoBean>? {
        val videos = uiInfoConf?.videoConfig?.videos ?: return null
        if (videos.isEmpty()) {
            return null
        }
        val bgVideoPathAbsolute = VideoEditOptions.getResAbsolutePath(templateAbsoluteDir, bgVideoPath)
        val effectVideoBeans = ArrayList<EffectVideoBean>()
        for (videoEffectConfig in videos) {
            val videoPath = videoEffectConfig.filePath
            val videoAbsolutePath = VideoEditOptions.getResAbsolutePath(templateAbsoluteDir, videoPath)
            // Entries whose path cannot be resolved, or that resolve to the background video, are
            // left out; the comparison is on filePath, while the bean below prefers videoPath.
            if (videoAbsolutePath != null && videoAbsolutePath != bgVideoPathAbsolute) {
                val bean = EffectVideoBean()
                // 优先使用videoPath，为空时使用filePath
                bean.videoPath = videoEffectConfig.videoPath ?: videoEffectConfig.filePath
                bean.startTime = videoEffectConfig.startTime
                bean.beginTime = videoEffectConfig.beginTime
                bean.endTime = videoEffectConfig.endTime
                bean.audioEnable = videoEffectConfig.audioEnable
                effectVideoBeans.add(bean)
            }
        }
        return effectVideoBeans
    }

    fun parse(
        effectDir: String, // 特效包目录
        bgVideoDuration: Int,
        bgVideoWidth: Int,
        bgVideoHeight: Int
    ): EffectWrapper {
        val ofEffectFileName = "effect0.ofeffect"
        val file = File(effectDir, ofEffectFileName)
        val jsonfile = File(effectDir, "uiinfo.conf")
        var uiInfoConf: UIInfoConf? = null
        // A missing or unreadable uiinfo.conf is tolerated: uiInfoConf stays null, so the geometry
        // fields below fall back to 0 and the effect is not editable.
        try {
            uiInfoConf = UIInfoConf.fromFile(jsonfile)
        } catch (ignore: Exception) {
        }
        // Unlike the UI config, the descriptor load is not guarded, so anything it throws reaches
        // the caller.
        val ofEffectInfo = OFEffectInfo.fromFile(file)
        val effectWrapper = EffectWrapper()
        effectWrapper.effectDir = effectDir
        effectWrapper.uiInfoConf = uiInfoConf
        effectWrapper.bgVideoDuration = bgVideoDuration
        effectWrapper.effectCenterX = if (uiInfoConf != null) uiInfoConf.centerPointX.toFloat() else 0f
        effectWrapper.effectCenterY = if (uiInfoConf != null) uiInfoConf.centerPointY.toFloat() else 0f
        effectWrapper.effectAspect = if (uiInfoConf != null) uiInfoConf.aspect.toFloat() else 0f
        effectWrapper.effectWidth = if (uiInfoConf != null) uiInfoConf.width.toFloat() else 0f
        effectWrapper.bgVideoWidth = bgVideoWidth
        effectWrapper.bgVideoHeight = bgVideoHeight
        effectWrapper.ofVersion = ofEffectInfo.ofversion
        effectWrapper.isEditable = uiInfoConf?.editable ?: false
        val editor = uiInfoConf?.editableTemplate
        editor?.let {
            effectWrapper.isPositionFixed = editor.positionFixed == 1 // 位置不可改变
            effectWrapper.innerTransformInfo = parseTransformInfo(
                editor.innerInitParams,
                bgVideoWidth,
                bgVideoHeight
            )
            // Type 1 marks the inner transform and type 0 the outer one; it is set only when
            // parsing produced an object.
            effectWrapper.innerTransformInfo?.type = 1

            effectWrapper.outerTransformInfo = parseTransformInfo(
                editor.outerInitParams,
                bgVideoWidth,
                bgVideoHeight
            )
            effectWrapper.outerTransformInfo?.type = 0
        }
        return effectWrapper
    }

    /**
     * 替换文本
     */
    fun replaceEffectText(
        inputBean: InputBean,
        templateAbsoluteDir: String?,
        text: String?
    ) {
        val effectDir = templateAbsoluteDir
        if (text == null || effectDir == null) {
            return
        }
        val keys = inputBean.keys
        if (keys != null && keys.size > 0) {
            try {
                val gson = Gson()
                val jsonParser = JsonParser()
                // The keys are serialized with Gson and parsed back to get them as a JsonArray for
                // the replacement handler.
                val keysStr = gson.toJson(inputBean.keys, List::class.java)
                val keyArray = jsonParser.parse(keysStr).asJsonArray
                val path = File(effectDir, inputBean.path).absolutePath
                val templateJsonStr = FileUtils.readAsString(path)
                val templateData = jsonParser.parse(templateJsonStr)
                val dstJson = TmEffectTextHandler.replaceJSONData(text, templateData, keyArray)
                // Overwrites the template file at the same path; any failure is logged and the
                // method returns normally.
                FileUtils.writeStringToFile(path, gson.toJson(dstJson))
            } catch (ignore: Exception) {
                Logger.error("EffectDataParser", "replaceEffectText failed.", ignore)
            }
        }
    }
}

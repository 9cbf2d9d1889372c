/*
 * Builds an EffectWrapper from an effect directory's uiinfo.conf and ofeffect file, then turns
 * that wrapper into the integer-keyed parameter map handed to a filter. createEffectWrapper reads
 * both files, picks the filter type through resolveYmrFilterType and converts editable-template
 * start values to pixels through buildTransformInfo. Later, buildFilterParams dispatches on the
 * stored type to one of three builders. Each builder puts the effect file path under key 1 and its
 * type-specific payload under key 64. applyKeysToEffectFile works on its own: it rewrites JSON
 * values inside an effect file named by an InputBean and saves the file again.
 */
package app.velrenix.helper

import com.yy.mobile.util.FileUtil
import app.log.Logger2
import app.video.decode.FilterJSonKey
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.dralavo.velrenix.bean.EffectContext
import com.dralavo.velrenix.bean.EffectWrapper
import com.dralavo.velrenix.bean.OFEffectInfo
import com.zalsaza.gpuimagefilter.param.DecodedVideoFilterParameter
import com.zalsaza.gpuimagefilter.param.MergedVideoFilterParameter
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.pojo.uiinfo.UIInfoConf
import java.io.File

/**
 * 责任：根据 EffectWrapper 组装 filter 参数 Map。
 *
 * 按 ymrFilterType 分发到三种构建路径：
 *  - 14 / 8 → 背景视频时长参数
 *  - 20 → 多视频逐视频解码参数，静图模板再追加一条输入
 *  - 21 → 多视频 merge 参数
 */
class EffectParamBuilder {

    /**
     * Returns an empty map, with not even the key 1 path, when context, wrapper or uiInfoConf is
     * missing, or when the type is -1 or any value not listed.
     */
    fun buildFilterParams(
        effectDir: File,
        effectFile: File,
        context: EffectContext?,
    ): HashMap<Int, Any> {
        if (context == null) return HashMap()
        val wrapper = context.wrapper ?: return HashMap()
        // This check is what makes the uiInfoConf!! in buildBgDurationParams hold on this path.
        wrapper.uiInfoConf ?: return HashMap()
        return when (wrapper.ymrFilterType) {
            8, 14 -> buildBgDurationParams(effectDir, effectFile, context)
            20 -> buildDecodedVideoParams(effectDir, effectFile, context)
            21 -> buildMergedVideoParams(effectDir, effectFile, context)
            else -> HashMap()
        }
    }

    /**
     * ymrFilterType=20 路径。
     *
     * 遍历 videoConfig.videos 逐个生成 DecodedVideoFilterParameter.VideoInfo；
     * 若同时是静图模板（inputType=2）且带 processedInputPath，则再追加一条指向该路径的 VideoInfo。
     */
    fun buildDecodedVideoParams(
        effectDir: File,
        effectFile: File,
        context: EffectContext?,
    ): HashMap<Int, Any> {
        val videoInfoArray = ArrayList<DecodedVideoFilterParameter.VideoInfo>()
        // The count is 0 when any link in the chain is null, so the loop is skipped.
        val videoCount = context?.wrapper?.uiInfoConf?.videoConfig?.videos?.size ?: 0
        for (i in 0 until videoCount) {
            val v = if (context != null && context.wrapper != null) {
                // A count above 0 means every link in this chain is non-null, so v is never null
                // here and the v!! below holds.
                context.wrapper!!.uiInfoConf!!.videoConfig!!.videos[i]
            } else null
            val info = DecodedVideoFilterParameter.VideoInfo()
            info.startTime = 0L
            // Template video paths are resolved under effectDir; for example, "a.mp4" under
            // "/x/eff" becomes "/x/eff/a.mp4".
            info.videoPath = File(effectDir, v!!.filePath).absolutePath
            info.loop = true
            videoInfoArray.add(info)
        }

        // 若是静图模板，追加一条指向处理后输入文件的视频帧
        if (context?.processedInputPath != null && context.config.inputType == 2) {
            val pngInfo = DecodedVideoFilterParameter.VideoInfo()
            pngInfo.startTime = 0L
            // The processed input path is used as given, not resolved under effectDir, and this
            // entry always comes after every template video.
            pngInfo.videoPath = context.processedInputPath
            pngInfo.loop = true
            videoInfoArray.add(pngInfo)
        }

        val params = HashMap<Int, Any>()
        params[1] = effectFile.absolutePath
        // Key 64 carries the list as a JSON string; with no videos and no static input, this is
        // "[]".
        params[64] = Gson().toJson(videoInfoArray)

        // 滤镜消息的 pts 置为 0
        val subTextureParams = HashMap<String, Any>()
        subTextureParams[FilterJSonKey.KEY_FILTER_MESSAGE_PTSMS] = 0L
        // Key 8 holds a nested map keyed by string, not a JSON string.
        params[8] = subTextureParams

        return params
    }

    /** ymrFilterType=14/8 背景视频时长路径 */
    fun buildBgDurationParams(
        effectDir: File,
        effectFile: File,
        context: EffectContext,
    ): HashMap<Int, Any> {
        val params = HashMap<Int, Any>()
        params[1] = effectFile.absolutePath
        // When needFrequency is true, key 64 gets the bare duration Int; otherwise it gets a
        // start-to-duration range, so a duration of 5000 becomes [0, 5000].
        if (context.wrapper.uiInfoConf!!.needFrequency) {
            params[64] = context.wrapper.bgVideoDuration
        } else {
            params[64] = longArrayOf(0, context.wrapper.bgVideoDuration.toLong())
        }
        return params
    }

    /**
     * ymrFilterType=21 路径。
     *
     * 与 ymrFilterType=20 路径相比的差异：
     *  - 使用 MergedVideoFilterParameter.VideoInfo，不设置 loop
     *  - 不追加静图 VideoInfo
     *  - 不设置 key=8 的参数
     */
    fun buildMergedVideoParams(
        effectDir: File,
        effectFile: File,
        context: EffectContext,
    ): HashMap<Int, Any> {
        // This stays null when videoConfig or its videos list is absent, and then key 64 is left
        // out entirely, whereas the type-20 path always writes an array.
        var mergeVideoInfoArray: ArrayList<MergedVideoFilterParameter.VideoInfo>? = null
        val videoConfig = context.wrapper.uiInfoConf?.videoConfig
        if (videoConfig?.videos != null) {
            mergeVideoInfoArray = ArrayList(videoConfig.videos!!.size)
            for (v in videoConfig.videos!!) {
                val info = MergedVideoFilterParameter.VideoInfo()
                info.startTime = 0L
                // Paths are resolved under effectDir in the same way as in the type-20 path.
                info.videoPath = File(effectDir, v.filePath).absolutePath
                mergeVideoInfoArray.add(info)
            }
        }

        val params = HashMap<Int, Any>()
        params[1] = effectFile.absolutePath
        if (mergeVideoInfoArray != null) {
            params[64] = Gson().toJson(mergeVideoInfoArray)
        }
        return params
    }

    /**
     * 组装 [EffectWrapper]：读 uiinfo.conf / ofeffect，解析可编辑模板参数。
     *
     * 坐标转换：可编辑模板初始参数的前两项是相对坐标，
     * 这里按背景视频的宽高换算成像素坐标。
     */
    fun createEffectWrapper(
        effectDir: String,
        duration: Int,
        width: Int,
        height: Int,
        inputType: Int,
    ): EffectWrapper {
        val effectFile = File(effectDir, "effect0.ofeffect")
        val uiConfFile = File(effectDir, "uiinfo.conf")
        var effectInfoConf: UIInfoConf? = null
        // A missing or unparseable uiinfo.conf is swallowed and leaves the conf null;
        // resolveYmrFilterType then returns -1, and every geometry field below falls back to 0.
        try {
            effectInfoConf = UIInfoConf.fromFile(uiConfFile)
        } catch (ignore: Exception) {
        }
        // This read is not wrapped in a try, so anything it throws reaches the caller.
        val ofEffectInfo = OFEffectInfo.fromFile(effectFile)
        val ymrFilterType = resolveYmrFilterType(effectInfoConf, inputType)
        val wrapper = EffectWrapper()
        wrapper.effectDir = effectDir
        wrapper.ymrFilterType = ymrFilterType
        wrapper.uiInfoConf = effectInfoConf
        wrapper.bgVideoDuration = duration
        wrapper.effectCenterX = if (effectInfoConf != null) effectInfoConf.centerPointX.toFloat() else 0.0f
        wrapper.effectCenterY = if (effectInfoConf != null) effectInfoConf.centerPointY.toFloat() else 0.0f
        wrapper.effectAspect = if (effectInfoConf != null) effectInfoConf.aspect.toFloat() else 0.0f
        wrapper.effectWidth = if (effectInfoConf != null) effectInfoConf.width.toFloat() else 0.0f
        wrapper.bgVideoWidth = width
        wrapper.bgVideoHeight = height
        wrapper.ofVersion = ofEffectInfo.ofversion
        if (effectInfoConf != null && effectInfoConf.editableTemplate != null) {
            val editableTemplate = effectInfoConf.editableTemplate
            // Only the value 1 counts as fixed; any other value means movable.
            wrapper.positionFixed = editableTemplate!!.positionFixed == 1
            // For example, initial params [0.5, 0.25, 1.2, 30] on a 720x1280 background give
            // x=360, y=320, scale 1.2 and rotate 30.
            wrapper.innerTransformInfo = buildTransformInfo(editableTemplate.innerInitParams, width, height)
            // The type marks which transform this is: 1 for inner, 0 for outer.
            if (wrapper.innerTransformInfo != null) wrapper.innerTransformInfo!!.type = 1
            wrapper.outerTransformInfo = buildTransformInfo(editableTemplate.outerInitParams, width, height)
            if (wrapper.outerTransformInfo != null) wrapper.outerTransformInfo!!.type = 0
        }
        return wrapper
    }

    /** 把 [x, y, scale, rotate] List 装配成像素级 [EffectWrapper.TransformInfo]。 */
    fun buildTransformInfo(
        list: List<Float>?,
        width: Int,
        height: Int,
    ): EffectWrapper.TransformInfo? {
        if (list == null) return null
        val info = EffectWrapper.TransformInfo()
        // A list shorter than four entries leaves the remaining fields at the TransformInfo
        // defaults, and entries past index 3 are ignored.
        for (i in list.indices) {
            when (i) {
                0 -> info.x = list[i] * width
                1 -> info.y = list[i] * height
                2 -> info.scale = list[i]
                3 -> info.rotate = list[i]
            }
        }
        return info
    }

    /**
     * 按 config.needFrequency、videoConfig.count、inputType 组合判定 filter 类型。
     *
     * 决策表：
     *  - conf 为空 → -1
     *  - needFrequency=true  + inputType=2 → 20
     *  - needFrequency=true  + inputType!=2 → 8
     *  - needFrequency=false + count>0 且 videos.size>0 → 20
     *  - needFrequency=false + 无多视频 + inputType=2 → 20
     *  - needFrequency=false + 无多视频 + inputType!=2 → 14
     */
    fun resolveYmrFilterType(conf: UIInfoConf?, inputType: Int): Int {
        if (conf == null) return -1
        if (conf.needFrequency) {
            return if (inputType == 2) 20 else 8
        }
        if (conf.videoConfig?.count ?: 0 > 0 && (conf.videoConfig?.videos?.size ?: 0) > 0) {
            return 20
        }
        // With inputType 2, the decoded-video path is chosen even when there are no template
        // videos, so its array may hold only the processed input entry.
        return if (inputType == 2) 20 else 14
    }

    /**
     * 按 keys 列表在特效文件的 json 中寻址并替换对应的值，再写回文件。
     *
     * @param inputBean         当前 输入参数
     * @param effectFilePath    特效文件所在目录
     * @param effectFileStr     用于替换的内容
     */
    fun applyKeysToEffectFile(
        inputBean: InputBean,
        effectFilePath: String?,
        effectFileStr: String?,
    ) {
        if (effectFileStr == null || effectFilePath == null) return
        // With no keys there is nothing to address, so the file is neither read nor written.
        if (inputBean.keys == null || inputBean.keys!!.size <= 0) return
        try {
            val g = Gson()
            val parser = JsonParser()
            // key数序列 json 字符串 -> json 数组
            val keysJson: JsonArray = parser.parse(g.toJson(inputBean.keys, List::class.java)).asJsonArray
            // 读入特效文件转 jsonElement
            val effectFile = File(effectFilePath, inputBean.path).absolutePath
            // The target file is inputBean.path resolved under effectFilePath, so effectFilePath
            // serves as a directory.
            val effStr = FileUtil.readFile(effectFile)
            val effectJson: JsonElement = parser.parse(effStr)
            // 替换 json 中的键值对
            JsonReplacer.applyStringReplacements(effectFileStr, effectJson, keysJson)
            // 覆写 到文件
            FileUtil.writeFile(g.toJson(effectJson), effectFile)
        } catch (e: Exception) {
            // Parse, read, replace and write failures are only logged, and a failure before the
            // write leaves the file as it was.
            Logger2.d("EffectDataParser", e)
        }
    }
}

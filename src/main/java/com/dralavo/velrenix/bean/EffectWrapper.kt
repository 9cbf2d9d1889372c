/*
 * Holds the settings of one effect: its id and directory, UI configuration, background video size
 * and duration, and a placement given as a centre point, width and aspect ratio. The only
 * behaviour is matrixTransformJson, which turns the inner and outer transforms into one JSON
 * string.
 */
package com.dralavo.velrenix.bean

import com.yy.bi.videoeditor.pojo.uiinfo.UIInfoConf

import org.json.JSONArray
import org.json.JSONObject

/**
 * @description:
 *     特效信息
 *  Effect info
 */
class EffectWrapper {

    var effectId: Int = 0

    /**
     * 特效文件所在目录
     */
    var effectDir: String? = null
    var uiInfoConf: UIInfoConf? = null

    var ofVersion: String? = null

    var ymrFilterType: Int = 0

    /** 是否该特效的位置固定**/
    var positionFixed: Boolean = false

    // 背景视频的尺寸(宽)
    var bgVideoWidth: Int = 0

    // 背景视频的尺寸（高）
    var bgVideoHeight: Int = 0

    // 背景视频的时长
    var bgVideoDuration: Int = 0

    // 特效中心点x
    var effectCenterX = 0.5f

    // 特效中心点y
    var effectCenterY = 0.5f

    // 特效宽
    var effectWidth = 0.5f

    // 特效的宽高比
    var effectAspect = 0.5f
    var innerTransformInfo: TransformInfo? = null
    var outerTransformInfo: TransformInfo? = null

    fun matrixTransformJson(): String? {
        // If either transform is unset the method returns null, so callers never get JSON with
        // only one of the two arrays.
        var innerTransformInfo: TransformInfo = innerTransformInfo ?: return null
        var outerTransformInfo: TransformInfo = outerTransformInfo ?: return null
        val root = JSONObject()
        // The id and type are the same fixed values on every call.
        root.put("id", 20)
        root.put("type", 0)

        val inner = JSONArray()
        val outer = JSONArray()

        // Both arrays hold x, y, scale and rotate in that order, so a reader of the JSON finds x
        // at index 0 and rotate at index 3.
        inner.put(innerTransformInfo.x)
        inner.put(innerTransformInfo.y)
        inner.put(innerTransformInfo.scale)
        inner.put(innerTransformInfo.rotate)

        outer.put(outerTransformInfo.x)
        outer.put(outerTransformInfo.y)
        outer.put(outerTransformInfo.scale)
        outer.put(outerTransformInfo.rotate)

        //这里直接传array即可
        root.put("inner", inner)
        root.put("outer", outer)
        return root.toString()
    }

    class TransformInfo {

        /**
         * Meant to hold OUTER or INNER, but matrixTransformJson takes the role of each transform
         * from the field it is stored in, not from this value.
         */
        var type: Int = 0
        var x = 0f
        var y = 0f
        var scale = 0f
        var rotate = 0f

        companion object {
            const val OUTER = 0
            const val INNER = 1
        }
    }
}

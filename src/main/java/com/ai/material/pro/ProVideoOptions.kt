/*
 * Serializable bundle of editor settings: resource and output directories, effect inputs, video
 * input and output descriptors, material identity, watermark and encoder flags, theme and
 * close-button delay. Its helper joins a base directory and a relative resource path so that, in
 * the usual cases, one slash separates them.
 */
package com.ai.material.pro

import com.ai.material.proeditor.R
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.pojo.VideoInputBean
import com.yy.bi.videoeditor.pojo.VideoOutputBean

import java.io.Serializable

class ProVideoOptions(
    /**原文件所存放的目录*/
    var inputResourcePath: String,
    /** 特效列表信息 */
    var inputBeanList: List<InputBean>,
    var videoInputBean: VideoInputBean,
    var videoOutputBean: VideoOutputBean,
    /** 新生成的文件所存放的目录 */
    var outputVideoDir: String,
    var materialId: String,
    var patternId: String?,
    var materialName: String,
    var needProWatermark: Boolean,
    /** 是否使用软编 */
    var isUseSoftwareEncoder: Boolean,
    var themeRes:Int = R.style.VideoEditorTheme_Dark,
    var showCloseBtnDelay:Int = 0
) : Serializable {

    /**
     * Resolves the relative path against inputResourcePath.
     */
    fun getResAbsolutePath(resRelativePath: String?): String? {
        return getResAbsolutePath(inputResourcePath, resRelativePath)
    }

    /**
     * Returns null if either argument is null. "a/" with "/b" trims the base's last slash to give
     * "a/b"; "a" with "b" inserts one, giving "a/b"; if only one side has the slash, the two are
     * joined unchanged.
     */
    fun getResAbsolutePath(basePath: String?, resRelativePath: String?): String? {
        if (basePath == null || resRelativePath == null) return null
        //路径检查
        return if (basePath!!.endsWith("/") && resRelativePath!!.startsWith("/")) {
            val otherPath = basePath!!.substring(0, basePath!!.lastIndexOf("/"))
            otherPath + resRelativePath
        } else if (basePath!!.endsWith("/") || resRelativePath!!.startsWith("/")) {
            basePath + resRelativePath
        } else {
            basePath + "/" + resRelativePath
        }
    }
}

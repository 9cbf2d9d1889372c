/*
 * Converts a VideoEditOptions into ProVideoOptions field by field, with outputVideoPath becoming
 * outputVideoDir; themeRes is not passed, so the result always keeps the default dark theme.
 */
@file:JvmName("ProVideoOptionsKt")

package com.ai.material.pro

import com.yy.bi.videoeditor.bean.VideoEditOptions

fun VideoEditOptions.toProVideoOptions(): ProVideoOptions {
    return ProVideoOptions(
        inputResourcePath = inputResourcePath,
        inputBeanList = inputBeanList,
        videoInputBean = videoInputBean,
        videoOutputBean = videoOutputBean,
        outputVideoDir = outputVideoPath,
        materialId = materialId,
        patternId = patternId,
        materialName = materialName,
        needProWatermark = needProWaterMark,
        isUseSoftwareEncoder = isUseSoftwareEncoder,
        showCloseBtnDelay = showCloseBtnDelay
    )
}

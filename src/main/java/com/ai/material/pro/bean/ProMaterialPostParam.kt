package com.ai.material.pro.bean

import com.ai.material.pro.post.bean.ProEditExportParam

import java.io.Serializable

/**
 * What the result screen posts for a finished pro edit: the material id (bid), its pattern, the
 * saved config, the required version, and the exported material zip, cover and result video paths.
 * Passed between activities as a Serializable extra.
 */
class ProMaterialPostParam(
    var bid: String = "",
    var patternId: String? = null,
    var config: String = "",
    var minVersion: String? = null,
    var proMaterialLocalPath: String? = null,
    var proMaterialCoverPath: String? = null,
    var effectResultVideoPath: String? = null
) : Serializable {

    /** Takes every field of an export result; a null material id becomes "". */
    constructor(param: ProEditExportParam) : this(
        param.materialId ?: "",
        param.patternId,
        param.config,
        param.minVersion,
        param.proMaterialLocalPath,
        param.proMaterialCoverPath,
        param.effectResultVideoPath
    )

    override fun toString(): String {
        return "ProMaterialPostParam(bid=$bid, patternId=$patternId, minVersion=$minVersion, " +
                "proMaterialLocalPath=$proMaterialLocalPath, proMaterialCoverPath=$proMaterialCoverPath, " +
                "effectResultVideoPath=$effectResultVideoPath)"
    }
}

/*
 * Mutable holder for one export's inputs and outputs: material and pattern ids, config text,
 * version limit and local file paths.
 */
package com.ai.material.pro.post.bean

data class ProEditExportParam(
    var code: Int? = 0,
    var materialId: String? = null,
    var patternId: String? = null,
    var config: String = "",
    var minVersion: String? = null,
    var proMaterialLocalPath: String? = null,
    var proMaterialCoverPath: String? = null,
    var effectResultVideoPath: String? = null,
) {

    /**
     * Prints one field per line, and null fields show as the text null.
     */
    override fun toString(): String {
        return "code:${code},\n" +
                "materialId:${materialId},\n" +
                "patternId:${patternId},\n" +
                "config:${config},\n" +
                "minVersion:${minVersion},\n" +
                "proMaterialLocalPath:${proMaterialLocalPath},\n" +
                "proMaterialCoverPath:${proMaterialCoverPath},\n" +
                "effectResultVideoPath:${effectResultVideoPath}"
    }
}

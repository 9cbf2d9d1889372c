/*
 * Describes one clip to produce: the source input, the clip range, the output path, an optional
 * image effect and resource path, and the index and total counters, of which only index can change
 * after creation.
 */
package app.editor.clip

import com.yy.bi.videoeditor.pojo.InputBean

data class ClipVideoInfo(val inputInfo: InputVideoInfo,
                         val clipRange: Pair<Long, Long>,
                         val outputPath: String,
                         val imageEffect: InputBean.ImageEffect?,
                         val resPath: String?,
                         var index: Int,
                         val total: Int
) {

    /**
     * Lists the same fields, in the same order, as the generated data-class text would.
     */
    override fun toString(): String {
        return "ClipVideoInfo(inputInfo=$inputInfo, clipRange=$clipRange, outputPath='$outputPath', imageEffect=$imageEffect, resPath=$resPath, index=$index, total=$total)"
    }
}

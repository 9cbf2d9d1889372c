/*
 * Holds one source-to-destination path change with optional trim times, crop rectangle, sizes and
 * skyName list; the numbers default to zero.
 */
package app.editor.modification

import android.graphics.Rect

data class Modification(
  var srcPath: String,
  var dstPath: String,
  var trimStartTimeMs: Long = 0L,
  var trimEndTimeMs: Long = 0L,
  var rect: Rect? = null,
  var srcWidth: Int = 0,
  var srcHeight: Int = 0,
  var outputWidth: Int = 0,
  var outputHeight: Int = 0,
  var skyName: List<String>? = null
)

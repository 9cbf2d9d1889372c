/*
 * Wraps the uidExtend reply: code defaults to -1, the extend flag to false.
 */
package com.bi.minivideo.data.bean.capturetimeextend

data class CaptureTimeExtendResult(
		var code: Int = -1,
		var data: CaptureTimeExtendResultData? = null
) {

	data class CaptureTimeExtendResultData(
			var extend: Boolean = false
	)
}

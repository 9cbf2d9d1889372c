/*
 * Holds the markReportDone reply: code defaults to -1, message to null.
 */
package com.bi.minivideo.data.bean.automaticlog

data class MarkReportDoneResult(
		var code: Int = -1,
		var message: String? = null
)

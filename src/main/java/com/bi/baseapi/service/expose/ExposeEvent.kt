package com.bi.baseapi.service.expose

/**
 * Progress of an expose (export of an edited draft), sent over Sly by the expose service:
 * [event] 18 = started, 19 = failed, 20 = succeeded; [draftId] is the draft being exported.
 */
data class ExposeEvent(@JvmField val event: Int, @JvmField val draftId: Long = -1) : tv.athena.core.sly.SlyMessage

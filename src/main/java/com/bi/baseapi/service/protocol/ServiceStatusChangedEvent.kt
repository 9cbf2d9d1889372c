package com.bi.baseapi.service.protocol

import tv.athena.core.sly.SlyMessage

/**
 * 服务的状态变更事件
 */
data class ServiceStatusChangedEvent constructor(@IProtocolService.Status val preStatus: Int, @IProtocolService.Status val curStatus: Int):SlyMessage

package com.bi.baseapi.service.protocol

/**
 * The protocol (long-connection) service whose state changes ServiceStatusChangedEvent reports.
 * Only the state annotation is used in this code.
 */
interface IProtocolService {

    /** Marks an Int holding the service's connection state. */
    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
    annotation class Status
}

/*
 * Declares one flush operation, with a flag asking for synchronous flushing.
 */
package tv.athena.klog.api

interface IKLogFlush {

    fun flush(sync: Boolean)
}

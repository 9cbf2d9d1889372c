/*
 * A no-op reporting backend: it keeps the interface's empty init and report methods, so nothing is
 * sent.
 */
package tv.athena.filetransfer.impl.util

internal class DisabledReporter : WellatoRepoprt.ReportBackend

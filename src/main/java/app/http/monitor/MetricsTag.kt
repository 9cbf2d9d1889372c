/*
 * Declares a marker interface with no members to implement.
 */
package app.http.monitor

interface MetricsTag {

}

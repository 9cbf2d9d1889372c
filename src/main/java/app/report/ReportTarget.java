/*
 * Interface with no members, usable only as a type marker.
 */
package app.report;

public interface ReportTarget {
}

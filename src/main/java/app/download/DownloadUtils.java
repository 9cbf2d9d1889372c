/*
 * Declares a final class with no members.
 */
package app.download;

public final class DownloadUtils {
}

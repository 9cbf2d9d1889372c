/*
 * Declares a final class with no fields or methods in it.
 */
package app.video;

public final class VideoUtils {
}

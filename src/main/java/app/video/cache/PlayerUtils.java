/*
 * Declares no members; being final, it cannot be subclassed.
 */
package app.video.cache;

public final class PlayerUtils {

}

/*
 * Mutable state holding a code, a timestamp and an enabled switch.
 */
package app.video.feed;

public class ResultState {

    @Flag
    public int code;

    public long timestamp;

    public boolean enabled;

    public ResultState(int code, long timestamp, boolean enabled, String message, Throwable error) {
        this.code = code;
        this.timestamp = timestamp;
        this.enabled = enabled;
    }

    public @interface Flag {
    }
}

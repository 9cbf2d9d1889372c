package app.video.decode;

/** Keys of a filter's JSON parameter map. */
public final class FilterJSonKey {
    private FilterJSonKey() {
    }

    /** A message (JSON text) handed to the filter's effect, e.g. its transform matrix. */
    public static final String KEY_FILTER_MESSAGE = "message";

    /** The presentation time (ms) the filter's messages are stamped with. */
    public static final String KEY_FILTER_MESSAGE_PTSMS = "ptsMs";
}

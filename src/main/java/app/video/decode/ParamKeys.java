package app.video.decode;

/**
 * Keys of the string-keyed parameter maps handed to the effect engine (parameter 8 of an effect)
 * and of a filter's private config.
 */
public final class ParamKeys {
    /** Offset in ms of the effect's time line against the video. */
    public static final String KEY_TIME_OFFSET = "key_time_offset";
    /** The user's input files, as the key FilterParamMerger builds. */
    public static final String KEY_INPUT_PATHS = "key_input_paths";
    /** Face landmarks detected in the input image (a FrameDataBuffer). */
    public static final String KEY_FACE_DETECT_DATA = "key_face_detect_data";
    /** Private-config entry carrying a message for the filter. */
    public static final String MESSAGE = "message";

    private ParamKeys() {
    }
}

package image.cache;

/**
 * The media settings the app sets (sticker/memory mode, hardware recording, mirroring, detection
 * model tags), kept in memory for the process.
 */
public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    private volatile boolean sticker;
    private volatile boolean recording;
    private final Object processor = new Object();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public void setSticker(boolean sticker) {
        this.sticker = sticker;
    }

    public boolean isSticker() {
        return sticker;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public boolean isRecording() {
        return recording;
    }

    /** The SDK's processing context; the callers only touch it to make sure the SDK is set up. */
    public Object getProcessor() {
        return processor;
    }

    private volatile boolean mirror;
    private volatile String[] tags;

    /** Whether face detection treats frames as mirrored (front camera). */
    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public boolean isMirror() {
        return mirror;
    }

    /** The detection model paths the SDK loads. */
    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public String[] getTags() {
        return tags;
    }
}

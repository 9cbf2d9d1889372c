/*
 * Holds encoding settings: static fields are process-wide switches shared by every instance, and
 * instance fields give per-config sizes, bit rates and encoder choices. Preset subclasses override
 * the instance fields in initializer blocks, which run after this constructor. Building any config
 * therefore resets the static tuning values.
 */
package app.config;

import com.zalsaza.mediacodec.VideoEncoderType;

public class EncodeConfig {
    /**
     * Starts true; SdkConfig sets it false for imported video and true for recordings.
     */
    public static boolean useCpuSegmentMode = true;

    public static int maxThreads;
    public static boolean useHwDecode;

    public static boolean enableLog;
    public static boolean useMediaExportSession;
    public static boolean useFastStart = true;
    // These are assigned by every constructor call, not at class load.
    public static int defaultMode;
    public static int fallbackMode;
    public static int debugLevel;
    public static int bufferBytes;
    public static int retryCount;
    public static int timeoutSeconds;

    public int cropWidth = 720;
    public int cropHeight = 1280;
    public int encodeWidth = 544;
    public int encodeHeight = 960;

    public int previewWidth = 720;
    public int previewHeight = 960;

    public int outputWidth = 720;
    public int outputHeight = 960;

    public int bitRate = 12_000_000;
    public int frameRate = 30;
    public int keyFrameInterval = 6;
    public VideoEncoderType encoderType = VideoEncoderType.HARD_ENCODER_H264;

    /**
     * Presets may override it; Preset720x960 raises it from 15 to 21.
     */
    public int crf = 15;//default to 15
    public int targetBitRate = 2_500_000;
    public int maxBitRate = 3_500_000;
    public String profile = "high";

    public int previewFps = 30;
    public int exportFps = 30;

    public int bufferSize = 24_000_000;
    public String encodePreset = "superfast";

    public int rotation = 90;

    public EncodeConfig() {
        defaultMode = 1;
        fallbackMode = 2;
        debugLevel = 3;
        // 8192 * 1024 = 8,388,608 bytes.
        bufferBytes = 8192 * 1024;
        retryCount = 15;
        timeoutSeconds = 60;
    }
}

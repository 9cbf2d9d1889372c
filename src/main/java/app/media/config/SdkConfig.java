package app.media.config;

import app.config.EncodeConfig;
import app.log.Logger;
import image.cache.ConfigManager;

/**
 * The SDK config interface.
 */
public class SdkConfig {
    /**
     * A plain static field, so the value lasts for the process and is shared by all callers.
     */
    public static boolean cachedFlag;

    /**
     * Disable light memory mode.
     */
    public static void disableMemoryMode() {
        Logger.info("SDKCommonCfg", "disableMemoryMode .");
        // Memory mode is stored as the sticker setting of ConfigManager, which getMemoryModeStatus
        // reads back.
        ConfigManager.getInstance().setSticker(false);
    }

    /**
     * Enable light memory mode.
     */
    public static void enableMemoryMode() {
        Logger.info("SDKCommonCfg", "enableMemoryMode .");
        ConfigManager.getInstance().setSticker(true);
    }

    /**
     * Get memory mode status, 1 when memory mode is enabled, otherwise 0.
     */
    public static int getMemoryModeStatus() {
        // Returns 1 or 0, never another value.
        return ConfigManager.getInstance().isSticker() ? 1 : 0;
    }

    /**
     * Whether use hardware to decode.
     */
    public static boolean isDebugMode() {
        ConfigManager.getInstance().getProcessor();
        // Returns the hardware-decode flag from EncodeConfig, despite the debug-mode name.
        return EncodeConfig.useHwDecode;
    }

    /**
     * Whether use media export session.
     */
    public static boolean isUseMediaExportSession() {
        ConfigManager.getInstance().getProcessor();
        return EncodeConfig.useMediaExportSession;
    }

    /**
     * Set the special flag for SDK.
     */
    public static void setSdkFlag(boolean enabled) {
        cachedFlag = enabled;
    }

    /**
     * Whether the SDK flag set.
     */
    public static boolean isSdkFlag() {
        return cachedFlag;
    }

    /**
     * Whether hardware to encode.
     */
    public static boolean isHwEncodeSupported() {
        // Reports the recording setting of ConfigManager, the same value setHardwareMode writes.
        return ConfigManager.getInstance().isRecording();
    }

    /**
     * Set whether to use hardware mode.
     */
    public static void setHardwareMode(boolean isHardwareMode) {
        // Stored as the recording setting and read back by isHwEncodeSupported.
        ConfigManager.getInstance().setRecording(isHardwareMode);
    }

    /**
     * Set whether use cpu segment mode.
     */
    public static void setUseCpuSegmentMode(boolean useCpuSegmentMode) {
        Logger.info("SDKCommonCfg", "setUseCpuSegmentMode:" + useCpuSegmentMode);
        ConfigManager.getInstance().getProcessor();
        // Writes a static field, so the change applies to every EncodeConfig user in the process.
        EncodeConfig.useCpuSegmentMode = useCpuSegmentMode;
    }

    /**
     * Set whether use media export session.
     * @param flag true use media export session, other wise false.
     */
    public static void setUseMediaExportSession(boolean flag){
        Logger.info("SDKCommonCfg", "setUseMediaExportSession:" + flag);
        ConfigManager.getInstance().getProcessor();
        EncodeConfig.useMediaExportSession = flag;
    }
    /** True while the edited video comes from a local import, false for a camera recording. */
    public static boolean importMode;

    /**
     * Settings for editing an imported local video: segments are not cut on the CPU (the file
     * is taken whole).
     */
    public static void useImportConfig() {
        Logger.info("SDKCommonCfg", "useImportConfig");
        importMode = true;
        EncodeConfig.useCpuSegmentMode = false;
    }

    /** Settings for editing the camera's recorded segments (the defaults). */
    public static void useRecordConfig() {
        Logger.info("SDKCommonCfg", "useRecordConfig");
        importMode = false;
        EncodeConfig.useCpuSegmentMode = true;
    }
}

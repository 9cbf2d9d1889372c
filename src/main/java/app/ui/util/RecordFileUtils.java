package app.ui.util;

import android.content.Context;
import android.os.Environment;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.log.MLog;

import java.io.File;

import app.media.util.FileUtils;
import app.core.naming.FileNaming;
import app.media.config.SdkConfig;
import app.sdk.media.device.util.DeviceFeatureUtils;
import tv.athena.util.RuntimeInfo;

/**
 * Creates recording directories, such as a screenshot subfolder and timestamped camera folders,
 * and builds timestamp file names. It deletes directory contents and decides matting support from
 * GL flags. The directory getters return the absolute path even when mkdirs fails. The delete
 * methods log exceptions and swallow them.
 */
public class RecordFileUtils {
    public static String getScreenShotDir(String projectPath) {
        // For example, "/p" becomes "/p/screenShot".
        projectPath = projectPath + "/screenShot";
        File file = new File(projectPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static String createCameraDir() {
        // Each call makes a new folder named by the current milliseconds under the app's external
        // cache, so repeated calls give distinct directories unless they fall in the same
        // millisecond.
        String dirName = RuntimeInfo.getAppContext().getExternalCacheDir() + "/bi/.camera/" + System.currentTimeMillis();
        File file = new File(dirName);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static String newRecordFileName() {
        return buildTimestampName();
    }

    public static String buildTimestampName() {
        long nowTime = System.currentTimeMillis();
        // The FileNaming prefix is followed by epoch milliseconds, so two calls within one
        // millisecond produce the same name.
        return FileNaming.getNamePrefix() + String.valueOf(nowTime);
    }


    /**
     * Only direct children are passed to FileUtils.deleteFile and the directory itself stays; a
     * missing or non-directory path does nothing.
     */
    public static void deleteFilesInDir(String dir) {
        try {
            File f = new File(dir);
            if (f.isDirectory()) {
                File[] files = f.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        FileUtils.deleteFile(file);
                    }
                }
            }
        } catch (Exception e) {
            MLog.error("RecordUtil", e.toString());
        }
    }

    /**
     * Same scan as deleteFilesInDir, but filtered by the channel prefix below.
     */
    public static void deleteFilesWithPrefix(int channelId, String dir) {
        try {
            File f = new File(dir);
            if (f.isDirectory()) {
                File[] files = f.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        // Matching uses a prefix test. For channelId 12, "12_a.mp4" is
                        // deleted and "112_a.mp4" is kept.
                        if (file.getName().startsWith(channelId + "_")) {
                            FileUtils.deleteFile(file);
                        }
                    }
                }
            }
        } catch (Exception e) {
            MLog.error("RecordUtil", e.toString());
        }
    }

    public static String getCameraDir() {
        // Unlike createCameraDir, this uses the shared external storage root and adds no timestamp
        // subfolder, so every call returns the same path.
        String cacheDir = Environment.getExternalStorageDirectory() + "/bi/.camera";
        File file = new File(cacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }


    public static void enableScreenKeep() {
        // The only effect is setting SdkConfig's CPU segment mode to true.
        SdkConfig.setUseCpuSegmentMode(true);
    }


    /**
     * 判断当前设备是否支持抠图的一些条件
     *
     * @param depend_on_device_config 非0的情况，说明外部需要判断该功能是否支持
     * @return 该功能是否支持
     */
    public static boolean isDeviceSupported(int depend_on_device_config) {
        // As traced: 0 gives true, and a set GL flag bit gives true. Otherwise the result is the
        // inverse of isInCpuMattingBlacklist, which returns false, so every path returns true.
        if (0 == depend_on_device_config) {
            MLog.debug("RecordUtil", "isDeviceSupport DEPEND_ON_DEVICE_NO");
            return true;
        }

        if (!isGlSupported(BasicConfig.getInstance().getAppContext())) {

            boolean isInBlackList = isInCpuMattingBlacklist();
            if (isInBlackList) {
                MLog.debug("RecordUtil", "isDeviceSupport false isInCpuMattingBlacklist");
                return false;
            }
            MLog.debug("RecordUtil", "isDeviceSupport true not isInCpuMattingBlacklist");
            return true;
        } else {
            MLog.debug("RecordUtil", "isDeviceSupport is isGlSupport301");
            return true;
        }
    }

    /**
     * 判断设备的GL特性标志是否包含 0x2 位
     *
     * @param context
     * @return 包含该标志位时返回true
     */
    public static boolean isGlSupported(Context context) {
        int version = DeviceFeatureUtils.getGlSupportFlags(context);
        // For example, flags 3 gives 3 & 2 = 2, which is true, while flags 1 gives 0, which is
        // false.
        if ((version & 2) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Always returns false.
     */
    public static boolean isMattingDisabled() {
        return false;
    }

    /**
     * Always returns false, so the blacklist branch in isDeviceSupported is never taken.
     */
    public static boolean isInCpuMattingBlacklist() {
        return false;
    }
}

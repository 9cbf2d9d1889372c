/*
 * Helpers for saving recorded video: the public DCIM/Camera directory, timestamped file names and
 * duration buckets.
 */
package app.filecache;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.log.Logger;
import tv.athena.util.RuntimeInfo;

public class VideoFileUtils {

    /**
     * Computed once at class load, with a trailing slash so a file name can be appended directly.
     */
    public static final String cameraDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera/";

    public static String getTimeStamp() {
        // The US locale keeps the digits ASCII, giving names of the form
        // Biushenqi_Video_yyyyMMdd_HHmmss.mp4.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    public static String getCameraDir() {
        String state = "";
        try {
            // If reading the state throws NullPointerException, state stays empty and fails the
            // mounted check below.
            state = Environment.getExternalStorageState();
        } catch (NullPointerException ignore) {}
        boolean isSdCardWriteable = RuntimeInfo.getAppContext().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        // Returns null when storage is not mounted, write permission is missing, or the directory
        // cannot be created.
        if(Environment.MEDIA_MOUNTED.equals(state) && isSdCardWriteable) {
            File file = new File(cameraDir);
            boolean ok = file.exists();
            if (!ok) {
                ok = file.mkdirs();
            }

            if(ok) {
                return cameraDir;
            }

            Logger.logFormat("VeUtils", " mkdir failed %s", cameraDir);
        } else {
            Logger.logFormat("VeUtils", " externalStorageState %s ", state);
        }
        return null;
    }

    public static String newVideoName() {
        return "Biushenqi_Video_" + getTimeStamp()+ ".mp4";
    }

    public static String getDurationRange(long duration) {
        // Lower bounds are inclusive: 4999 ms gives "0~5s", 5000 ms gives "5~10s", and 60000 ms or
        // more gives the last label.
        if (duration < 5*1000) {
            return "0~5s";
        } else if (duration < 10*1000) {
            return "5~10s";
        } else if (duration < 20*1000) {
            return "10~20s";
        } else if (duration < 30*1000) {
            return "20~30s";
        } else if (duration < 40*1000) {
            return "30~40s";
        } else if (duration < 50*1000) {
            return "40~50s";
        } else if (duration < 60*1000) {
            return "50~60s";
        } else {
            return "60s以上";
        }
    }
}

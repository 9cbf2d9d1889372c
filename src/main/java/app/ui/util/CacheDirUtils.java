/*
 * Resolves app storage folders and usually creates them. The root is under the external files dir
 * or the internal cache. Beneath it sits a "shenqu" tree with an optional subfolder, which also
 * holds download files. Snapshot folders live under TextLimitUtils' root and are picked by a type
 * code. Getters that call mkdirs return the path whether or not creation worked; getSketchDir only
 * builds the path.
 */
package app.ui.util;

import android.content.Context;
import android.os.Environment;

import com.bi.minivideo.data.bean.VideoInfo;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.valid.BlankUtil;

import java.io.File;
import java.io.IOException;

import app.core.util.TextLimitUtils;

public class CacheDirUtils {

    private static final String SHENQU_DIR_NAME = "shenqu";
    private static final String SNAPSHOTDIR_SCRIPT = "sciprtsnapshot";
    private static final String SNAPSHOTDIR_TALKSONG = "talksongsnapshot";


    public static String getStorageRootDir() {
        Context context = BasicConfig.getInstance().getAppContext();
        final String cachePath;
        // The internal cache is chosen only when external storage is reported unavailable and is
        // also removable; every other case uses getExternalFilesDir.
        if (!BasicConfig.getInstance().isExternalStorageAvailable() && Environment.isExternalStorageRemovable()) {
            cachePath = context.getCacheDir().getPath();
        } else {
            cachePath = context.getExternalFilesDir(null).getPath();
        }
        return cachePath;
    }

    /**
     * For example, prefix "img" gives root/shenqu/img, while a blank prefix gives root/shenqu.
     */
    public static String getShenquDir(String prefix) {
        String dir = getStorageRootDir() + File.separator + SHENQU_DIR_NAME;
        if (!BlankUtil.isBlank(prefix)) {
            dir += File.separator + prefix;
        }
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir;
    }

    public static String getScriptSnapshotDir() {
        File file = new File(TextLimitUtils.getRootDir() + File.separator + SNAPSHOTDIR_SCRIPT);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static String getTalkSongSnapshotDir() {
        File file = new File(TextLimitUtils.getRootDir() + File.separator + SNAPSHOTDIR_TALKSONG);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }


    /**
     * A blank prefix falls back to "download". An existing file is reused as it is, and an
     * IOException from createNewFile reaches the caller.
     */
    public static String createDownloadFile(String prefix, String filename) throws IOException {
        if (BlankUtil.isBlank(prefix)) {
            prefix = "download";
        }

        File file = new File(getShenquDir(prefix) + File.separator + filename);
        if (!file.exists()) {
            file.createNewFile();
        }

        return file.getAbsolutePath();
    }


    /**
     * "3" maps to script snapshots, "7" to talk-song snapshots, and any other string to the record
     * snapshot dir; a null type throws NullPointerException in the string switch.
     */
    public static String getSnapshotDirByType(String type) {
        switch (type) {
            case "3":
                return getScriptSnapshotDir();
            case "7":
                return getTalkSongSnapshotDir();
            default:
                return VideoInfo.getRecordSnapshotDir();

        }
    }

    /**
     * 手绘资源存放的文件夹
     */
    public static String getSketchDir() {
        // Unlike the other getters, this one does not create the directory.
        return TextLimitUtils.getRootDir() + File.separator + "sketch";
    }

}

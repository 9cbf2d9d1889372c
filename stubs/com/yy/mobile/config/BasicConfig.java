// Stand-in for com.yy.mobile.config.BasicConfig from the maker's "yy" mobile SDK, which no registry
// serves. Holds the application context, the debug flag and the app's storage folders, and names
// the files the app saves.
package com.yy.mobile.config;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BasicConfig {

    private static final BasicConfig INSTANCE = new BasicConfig();

    private Context mContext;
    private boolean mDebuggable;
    private File mRootDir;
    private File mLogDir;
    private File mConfigDir;
    private File mUpdateDir;
    private int mPictureSizeConf;
    private boolean mCharactorGuideViewShown;

    public static BasicConfig getInstance() {
        return INSTANCE;
    }

    public Context getAppContext() {
        return mContext;
    }

    public void setAppContext(Context context) {
        mContext = context;
    }

    public boolean isDebuggable() {
        return mDebuggable;
    }

    public void setDebuggable(boolean debuggable) {
        mDebuggable = debuggable;
    }

    /**
     * The root folder, made under the storage base by setRootDir; null before that.
     */
    public File getRootDir() {
        return mRootDir;
    }

    public void setRootDir(String dir) {
        mRootDir = makeDir(dir);
    }

    public void setLogDir(String dir) {
        mLogDir = makeDir(dir);
    }

    public void setConfigDir(String dir) {
        mConfigDir = makeDir(dir);
    }

    public void setUpdateDir(String dir) {
        mUpdateDir = makeDir(dir);
    }

    /**
     * A picture size forced for debugging; 0 means none.
     */
    public int getPictureSizeConf() {
        return mPictureSizeConf;
    }

    public boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public boolean isCharactorGuideViewShown() {
        return mCharactorGuideViewShown;
    }

    public void setCharactorGuideViewShown(boolean shown) {
        mCharactorGuideViewShown = shown;
    }

    /**
     * "video_" plus the current time to the millisecond, ".mp4".
     */
    public static String getVideoFilenName() {
        return "video_" + getCurrentMilliSecondFormat() + ".mp4";
    }

    /**
     * "cover_" plus the current time to the millisecond, ".jpg".
     */
    public static String getVideoCoverFilenName() {
        return "cover_" + getCurrentMilliSecondFormat() + ".jpg";
    }

    /**
     * The current local time as yyyyMMdd_HHmmss.
     */
    public static String getCurrentTimeFormat() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /**
     * The current local time as yyyyMMdd_HHmmss_SSS.
     */
    public static String getCurrentMilliSecondFormat() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    /**
     * The "avatar" folder of the storage base, ending with a separator (callers append a file
     * name); null when that folder cannot be made.
     */
    public static String getAvatarSavePath() {
        File dir = INSTANCE.makeDir("avatar");
        if (dir == null) {
            return null;
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * dir relative to the app's external files folder (its files folder without external
     * storage), created if missing; null without a context or when it cannot be made.
     */
    private File makeDir(String dir) {
        if (mContext == null || dir == null) {
            return null;
        }
        File base = mContext.getExternalFilesDir(null);
        if (base == null) {
            base = mContext.getFilesDir();
        }
        File file = new File(base, dir);
        if (!file.exists() && !file.mkdirs()) {
            return null;
        }
        return file;
    }
}

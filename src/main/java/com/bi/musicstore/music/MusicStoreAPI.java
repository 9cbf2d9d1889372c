package com.bi.musicstore.music;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bi.musicstore.music.ui.MusicStoreActivity;

import org.jetbrains.annotations.NotNull;

/**
 * 音乐商城API
 *
 */

public class MusicStoreAPI {

    /**
     * Intent extra keys. MUSIC_START_TIME must be stored as an int, because it is read back with
     * getIntExtra.
     */
    public static final String MUSIC_INFO = "music_info";
    public static final String MUSIC_START_TIME = "music_start_time";
    public static final String MUSIC_RECORD_DURATION = "music_record_duration";

    /**
     * Result of parseActivityResult. startTime stays 0 when the intent carries no start time.
     */
    static public class MSResultWrapper {
        public MusicItem item;
        public long startTime;
    }

    /**
     * 从onActivityResult的data中解析出已挑选的音乐的startTime
     * 需要让挑歌页面处于音乐商城的上级页面
     *
     * @param resultCode the code, must be -1==Activity.RESULT_OK.
     * @param data       the data passed back from the intent in onActivityResult.
     * @return a new object which wraps selected music and its start time, or null
     */
    @Nullable
    public static MSResultWrapper parseActivityResult(int resultCode, Intent data) {
        // Gives null for any other result code, a null intent, or an intent without a MusicItem
        // under MUSIC_INFO. The int start time is widened to long.
        MSResultWrapper result = null;
        if (resultCode == Activity.RESULT_OK && null != data) {
            MusicItem item = data.getParcelableExtra(MUSIC_INFO);
            if (item == null) {
                return null;
            }
            result = new MSResultWrapper();
            result.item = item;
            // The hasExtra check keeps startTime at its field default when the extra is absent.
            if (data.hasExtra(MUSIC_START_TIME)) {
                result.startTime = data.getIntExtra(MUSIC_START_TIME, 0);
            }
        }
        return result;
    }

    /**
     * 音乐商城启动参数选项
     * 音乐商城提供小视频的接口
     * 主导航页传入compatibleFragment.getActivity()
     * 子模块传入子模块Fragment
     *
     * @param activity           启动音乐商城页面的Activity
     * @param msLaunchOption     启动参数选项
     * @param requestCode        分配的请求码
     */
    public static void startActivityForResult(@NotNull final Activity activity, @NotNull final MSLaunchOption msLaunchOption, final int requestCode) {
        // The launch option is set on the shared MSServices instance before the page starts, so it
        // is in place when the store opens.
        MSServices.INSTANCE.setLaunchOption(msLaunchOption);
        MusicStoreActivity.start(activity, requestCode);
    }

    /**
     * 音乐商城
     * 音乐商城提供录音间的接口
     * 主导航页传入compatibleFragment.getActivity()
     * 子模块传入子模块Fragment
     *
     * @param fragment       用于启动音乐商城页面的Fragment
     * @param msLaunchOption 启动参数选项
     * @param requestCode    分配的请求码
     */
    public static void startActivityForResult(@NotNull final Fragment fragment, @NotNull final MSLaunchOption msLaunchOption, final int requestCode) {
        // Same order as the Activity variant: the option is set first, then the page is started
        // from the fragment.
        MSServices.INSTANCE.setLaunchOption(msLaunchOption);
        MusicStoreActivity.start(fragment, requestCode);
    }

    static public void setServiceFactory(Class<? extends IMsServicesFactory> factory) {
        MSServices.INSTANCE.setFactory(factory);
    }

    public enum DownLoadState {
        NORMAL,
        DOWNLOADING,
        FINISH,
        ERROR
    }

    public enum PreparedState {
        NORMAL,
        PREPARING,
        ERROR
    }

    public enum PlayState {
        NORMAL,
        PLAY,
        STOP
    }
}

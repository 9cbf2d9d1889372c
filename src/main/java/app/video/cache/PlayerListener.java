package app.video.cache;

import androidx.annotation.Nullable;

/**
 * Player event callbacks. Extend PlayerListenerAdapter to override only some events, or pass
 * several listeners to CompositePlayerListener so each of them receives every event.
 */
public interface PlayerListener {

    /**
     * 缓冲开始回调
     */
    void onBufferStart();

    /**
     * 拉去数据更新进度回调
     * @param currentTime  当前已经播放的时间
     * @param totalTime  媒体文件总时长
     */
    void onProgressUpdate(final int currentTime, final int totalTime);

    /**
     * 拉去数据更新进度回调
     * @param percent  当前缓存的进度
     * @param speed  当前速度
     */
    void onCacheProgressUpdate(final int percent, int speed);

    /**
     * 播放器初始化回调
     * @param duration  媒体文件总时长
     */
    void onDuration(long duration);

    /**
     * 缓冲结束回调
     */
    void onBufferEnd();

    void onPlayerPlayCompletion(final long duration, final long allPlayedTimes);

    /**
     * 重复播放时长达到最大播放时长退出回调；
     * @param duration 本次播放时长,单位毫秒
     */
    void onRepeatlyPlayVideo(final long duration, final long maxUsedTime, final long usedPlayTimes);

    void onVideoWidthHeight(long width, long height);

    void onVideoLoadStart();

    /**
     * Both timings are passed as longs, unchanged from the caller.
     */
    void onFirstFrameShow(long decodeFrameTimeUs, long renderFrameTimeUs);

    void onVideoLoadFinished();

    /**
     * 播放异常通知app
     * mediaCodec软解失败，mediaCodec硬解失败，mediaPlayer硬解失败通过此回调分析问题。
     * @param errorCode 错误码
     * @param extra     额外信息
     */
    void onError(String errorCode, int decoder, int extra);

    void onErrorRetry(@Nullable String message);

    void onVideoPlayStart();

    void onVideoPause();

    void onVideoResume();

    void onVideoStop();

    /**
     * tips信息通知app
     * @param msgTips 播放跳过信息
     */
    void handleBuffering(long bufferedDuration, String msgTips);

    /**
     * 播放器UUID通知
     * @param uuid 播放器UUID
     */
    void onMetaInfoShow(String uuid);
}

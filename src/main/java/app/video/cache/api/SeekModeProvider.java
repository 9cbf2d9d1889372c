package app.video.cache.api;

/**
 * seekmode provider
 */
public interface SeekModeProvider {

    /**
     * 获取播放器快进快退类型
     * @return 0 精准seek 1 快速seek
     */
    int getSeekMode();
}

package music.data;

/**
 * 音乐数据源接口
 *
 */
public interface MusicDataSource {}

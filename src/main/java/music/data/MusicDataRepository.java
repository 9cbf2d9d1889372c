/*
 * Loads a music beat configuration from a JSON file and keeps the last one parsed in memory, keyed
 * by music id. loadMusicBeatConfig answers from the cache when it holds the id; otherwise it reads
 * and parses the file on an io thread and stores the result before emitting it. Both paths deliver
 * on the main thread. The cache holds a single entry and is guarded by locking on itself, and one
 * shared instance is reached through getInstance.
 */
package music.data;

import android.util.LongSparseArray;

import com.bi.musicstore.music.beat.BeatInfo;
import com.bi.musicstore.music.beat.MusicBeatConfig;
import com.bi.minivideo.main.camera.record.game.http.PcmInfo;
import com.bi.musicstore.music.MusicItem;
import com.bi.musicstorewrapper.MusicInfo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yy.mobile.util.FileUtil;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.YYFileUtils;
import com.yy.mobile.util.log.MLog;

import app.livedata2.SingletonHolder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.FileNotFoundException;
import java.util.List;

/**
 * 音乐数据仓库
 *
 */
public class MusicDataRepository {

    public static SingletonHolder<MusicDataRepository> factory = new SingletonHolder<MusicDataRepository>() {
        @Override
        public MusicDataRepository create() {
            return new MusicDataRepository();
        }
    };

    /**
     * Holds at most one entry, since readConfigFromDisk clears it before each put. Every access
     * synchronizes on this object because writes happen on io threads while reads may come from
     * any caller.
     */
    public LongSparseArray<MusicBeatConfig> configCache = new LongSparseArray<>();

    public static MusicDataRepository getInstance() {
        return factory.get();
    }

    /**
     * 获取音乐信息，当前总是返回空的Observable
     * 
     * @param musicId 音乐ID
     */
    public Observable<MusicInfo> getMusicInfo(long musicId) {
        return Observable.empty();
    }

    /**
     * 将MusicInfo转换为MusicItem
     * 
     * @param musicInfo 音乐信息
     * @return MusicItem对象
     */
    public MusicItem convertToMusicItem(MusicInfo musicInfo) {
        return musicInfo.toMusicItem();
    }

    /**
     * 获取音乐节拍配置（优先从缓存获取）
     * 
     * @param musicId 音乐ID
     * @param configPath 配置文件路径
     * @return MusicBeatConfig观测对象
     */
    public Observable<MusicBeatConfig> loadMusicBeatConfig(long musicId, String configPath) {
        // 首先检查缓存
        MusicBeatConfig cachedConfig = getCachedConfig(musicId);
        // A hit is emitted on the main thread without touching the disk, and configPath is
        // ignored. Asking for any id other than the cached one leads to a file read.
        if (cachedConfig != null) {
            return Observable.just(cachedConfig)
                    .observeOn(AndroidSchedulers.mainThread());
        }
        
        // 缓存未命中，从磁盘读取
        return createConfigObservable(musicId, configPath);
    }
    
    /**
     * 获取缓存中的配置
     * 
     * @param musicId 音乐ID
     * @return 缓存的配置对象，未命中则返回null
     */
    public MusicBeatConfig getCachedConfig(long musicId) {
        synchronized (configCache) {
            return configCache.get(musicId);
        }
    }

    /**
     * 创建从磁盘读取配置的Observable
     * 
     * @param musicId 音乐ID
     * @param configPath 配置文件路径
     * @return MusicBeatConfig观测对象
     */
    public Observable<MusicBeatConfig> createConfigObservable(long musicId, String configPath) {
        MLog.debug("MusicDataRepository", "getMusicBeatConfigFromDisk musicId %s, path %s", musicId, configPath);
        // Deferred: nothing is read until subscription, and each new subscription reads and parses
        // the file again.
        return Observable
                .create((ObservableOnSubscribe<MusicBeatConfig>) emitter -> readConfigFromDisk(configPath, musicId, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 从磁盘读取节拍配置
     * 
     * @param configPath 配置文件路径
     * @param musicId 音乐ID
     * @param emitter 数据发射器
     */
    private void readConfigFromDisk(String configPath, long musicId, ObservableEmitter<MusicBeatConfig> emitter) throws Exception {
        // A null, empty or missing path ends the stream with FileNotFoundException instead of
        // attempting a read.
        if (StringUtils.isNullOrEmpty(configPath) || !FileUtil.isFileExist(configPath)) {
            emitter.onError(new FileNotFoundException("File not found: " + configPath));
            return;
        }

        long start = System.currentTimeMillis();

        String content = YYFileUtils.readJsonData(configPath);

        MLog.debug("MusicDataRepository", "getMusicBeatConfigFromDisk read File cost %s, path %s", (System.currentTimeMillis() - start), configPath);

        start = System.currentTimeMillis();

        // Expects a JSON object with beatList and pcmList arrays. A parse exception thrown here
        // reaches subscribers through onError, because Observable.create forwards exceptions
        // thrown by its source.
        JsonObject jsonObject = new JsonParser().parse(content).getAsJsonObject();

        List<BeatInfo> beatInfos = com.yy.mobile.util.json.JsonParser.parseJsonList(jsonObject.getAsJsonArray("beatList"), BeatInfo.class);
        List<PcmInfo> pcmInfos = com.yy.mobile.util.json.JsonParser.parseJsonList(jsonObject.getAsJsonArray("pcmList"),  PcmInfo.class);

        MusicBeatConfig configInfo = new MusicBeatConfig(beatInfos, pcmInfos);

        MLog.debug("MusicDataRepository", "getMusicBeatConfigFromDisk cost %s, path %s", (System.currentTimeMillis() - start), configPath);
        
        // 将解析好的配置保存到缓存
        // 先清空缓存，再放入新的配置，确保缓存只有一条数据
        synchronized (configCache) {
            configCache.clear();
            configCache.put(musicId, configInfo);
        }
        
        // The cache is written before onNext, so a subscriber reacting to this emission already
        // finds the config through getCachedConfig.
        emitter.onNext(configInfo);
        emitter.onComplete();
    }

    /**
     * 解析并缓存音乐节拍配置
     * 
     * @param musicId 音乐ID
     * @param configPath 配置文件路径
     */
    public void preloadMusicBeatConfig(long musicId, String configPath) {
        // Warms the cache by subscribing only for side effects and logging success or error. On a
        // cache hit it only logs, and the returned Disposable is not kept.
        loadMusicBeatConfig(musicId, configPath)
                .subscribe(
                        config -> MLog.info("MusicDataRepository", 
                                "parseMusicBeatConfigToCache musicId %s, path %s success", musicId, configPath),
                        throwable -> MLog.error("MusicDataRepository", throwable)
                );
    }
}

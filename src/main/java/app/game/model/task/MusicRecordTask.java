/*
 * Prepares background music for recording as RxJava streams. prepareRecordMusic looks up the music
 * info on the IO scheduler and keeps only the requested id. It downloads the beat config when one
 * is listed, then downloads the music and turns each download update into a MusicRecordResult.
 * getMusicItem asks the music store service for an already downloaded item instead. It emits that
 * item when isMusicDownloaded accepts it, or EMPTY_MUSIC otherwise. getBeatConfigPath and
 * getMusicPath derive cache file names from the last URL segment.
 */
package app.game.model.task;

import com.bi.baseapi.record.entrance.RecordGameParam;
import com.bi.musicstore.music.MusicItem;
import com.bi.musicstore.music.MusicStoreAPI;
import com.bi.musicstorewrapper.IMusicStoreService;
import com.bi.musicstorewrapper.MusicInfo;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.FileUtil;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.valid.BlankUtil;

import app.http.HttpDownloader;

import app.ui.util.CacheDirUtils;

import music.data.MusicDataRepository;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;

import tv.athena.core.axis.Axis;

public class MusicRecordTask extends BaseTask<MusicRecordResult> {
    private static final String TAG = "MusicRecord";

    /**
     * Shared sentinel that getMusicItem emits when no valid local download exists, so the stream
     * still yields an item.
     */
    public static final MusicItem EMPTY_MUSIC = new MusicItem();

    /**
     * Wraps the local lookup in an ObservableSource lambda, so the service is consulted only on
     * subscription.
     */
    private ObservableSource createDownloadObservable(final RecordGameParam param,
                                                      final MusicInfo info) throws Exception {
        return emitter -> emitMusicInfo(param, info, emitter);
    }

    /**
     * Whenever the service is available, emits exactly one item and then completes. The item is
     * the stored download if it passes isMusicDownloaded against the freshly fetched info, and
     * EMPTY_MUSIC otherwise.
     */
    private void emitMusicInfo(RecordGameParam recordInfo, MusicInfo info, Observer emitter) {
        IMusicStoreService service =
                Axis.Companion.getService(IMusicStoreService.class);
        if (service == null) {
            return;
        }
        MusicItem downloadedMusicInfo = service.getDownloadedMusicInfo(recordInfo.musicId);
        if (isMusicDownloaded(downloadedMusicInfo, info)) {
            MLog.info(TAG, "getMusicInfo " + info);
            emitter.onNext(downloadedMusicInfo);
            emitter.onComplete();
        } else {
            MLog.info(TAG, "getMusicInfo NOT_FOUND");
            emitter.onNext(EMPTY_MUSIC);
            emitter.onComplete();
        }
    }

    /**
     * Fetching runs on Schedulers.io(). Any info whose id differs from the requested musicId is
     * dropped and ends the chain without output. Each update of the music download becomes one
     * MusicRecordResult.
     */
    public Observable<MusicRecordResult> prepareRecordMusic(final RecordGameParam recordInfo) {
        // The beat config step finishes before the music download starts, because the second
        // flatMap runs only on the MusicItem that the first step emits.
        return MusicDataRepository.getInstance().getMusicInfo(recordInfo.musicId)
                .subscribeOn(Schedulers.io())
                .filter(musicInfo -> musicInfo.id == recordInfo.musicId)
                .flatMap(musicInfo -> downloadBeatConfig(musicInfo))
                .flatMap(musicItem -> downloadMusic(musicItem));
    }

    /**
     * With no beat config URL, the path is null and the info is converted on subscription without
     * any download. Otherwise the file is downloaded, its absolute path is set on the converted
     * item, and the config is preloaded under the music id.
     */
    public final Observable<MusicItem> downloadBeatConfig(final MusicInfo musicInfo) {
        final String beatConfigPath = getBeatConfigPath(musicInfo);
        if (BlankUtil.isBlank(beatConfigPath)) {
            return Observable.create(emitter -> {
                MusicItem musicItem = MusicDataRepository.getInstance()
                        .convertToMusicItem(musicInfo);
                emitter.onNext(musicItem);
                emitter.onComplete();
            });
        }
        return HttpDownloader.getInstance()
                .downloadFile(musicInfo.beatConfigUrl, beatConfigPath)
                .map(file -> {
                    MLog.debug(TAG, "downloadBeatConfig " + file.toString());

                    MusicItem info = MusicDataRepository.getInstance()
                            .convertToMusicItem(musicInfo);
                    info.beatConfigPath = file.getAbsolutePath();

                    MusicDataRepository.getInstance().preloadMusicBeatConfig(musicInfo.id,
                            beatConfigPath);
                    return info;
                });
    }

    /**
     * Each downloadInfo emission yields one result that carries its progress. Only an emission
     * that is done and has a file sets musicPath and marks the item FINISH. Every result shares
     * this one MusicItem instance, so earlier results also see that final state.
     */
    public final Observable<MusicRecordResult> downloadMusic(final MusicItem musicInfo) {
        final String musicPath = getMusicPath(musicInfo);

        return HttpDownloader.getInstance()
                .downloadInfo(musicInfo.musicUrl, musicPath)
                .map(fileInfo -> {
                    MLog.debug(TAG, "downloadMusic " + fileInfo.toString());

                    if (fileInfo.mIsDone && fileInfo.mFile != null) {
                        musicInfo.musicPath = musicPath;
                        musicInfo.state = MusicStoreAPI.DownLoadState.FINISH;
                    }
                    return new MusicRecordResult(fileInfo.mProgress, musicInfo);
                });
    }

    public final String getBeatConfigPath(MusicInfo musicInfo) {
        if (BlankUtil.isBlank(musicInfo.beatConfigUrl)) {
            return null;
        }
        String beatConfigName = "";
        if (musicInfo.beatConfigUrl.length() > 0
                && musicInfo.beatConfigUrl.lastIndexOf("/") != -1) {
            beatConfigName = musicInfo.beatConfigUrl.substring(musicInfo.beatConfigUrl.lastIndexOf("/") + 1);
        } else {
            beatConfigName = musicInfo.name + ".rs";
        }
        String beatConfigPath;
        try {
            beatConfigPath = CacheDirUtils.createDownloadFile("beatConfig", beatConfigName);

        } catch (Exception e) {
            MLog.error(TAG, "startDownloadBeatConfig "
                    + "Can't create data dir", e, new Object[0]);
            beatConfigPath = BasicConfig.getInstance().getRootDir().getAbsolutePath();
        }
        return beatConfigPath;
    }

    /**
     * Same lookup and id filter as prepareRecordMusic, but nothing is downloaded: the stream emits
     * a stored item or EMPTY_MUSIC.
     */
    public Observable<MusicItem> getMusicItem(final RecordGameParam recordInfo) {
        return MusicDataRepository.getInstance().getMusicInfo(recordInfo.musicId)
                .subscribeOn(Schedulers.io())
                .filter(musicInfo -> musicInfo.id == recordInfo.musicId)
                .flatMap(musicInfo -> createDownloadObservable(recordInfo, musicInfo));
    }

    /**
     * Same naming rule as getBeatConfigPath, with a .mp3 fallback under the musicstore cache
     * folder. For example, .../song.mp3 gives song.mp3. musicUrl must be non-null, since its
     * length is read directly.
     */
    public final String getMusicPath(MusicItem info) {
        String musicName = "";
        if (info.musicUrl.length() > 0 && info.musicUrl.lastIndexOf("/") != -1) {
            musicName = info.musicUrl.substring(info.musicUrl.lastIndexOf("/") + 1);
        } else {
            musicName = info.name + ".mp3";
        }
        String musicPath = "";
        try {
            musicPath = CacheDirUtils.createDownloadFile("musicstore", musicName);
        } catch (Exception e) {
            MLog.error(TAG, " Can't create data dir",
                    e, new Object[0]);
            musicPath = BasicConfig.getInstance().getRootDir().getAbsolutePath();
        }
        return musicPath;
    }

    /**
     * 音乐是否下载过
     */
    public final boolean isMusicDownloaded(MusicItem musicItem, MusicInfo musicInfo) {
        // A song counts as downloaded only if both md5s are non-blank and match and both files
        // exist. A song without a beat config URL only needs the music md5 and file.
        if (musicItem == null || musicInfo == null) {
            return false;
        }
        // Md5 values are compared as exact strings, so a difference in letter case counts as a
        // mismatch.
        if (BlankUtil.isBlank(musicInfo.musicMd5)
                || !musicInfo.musicMd5.equals(musicItem.musicMd5)) {
            return false;
        }

        if (!FileUtil.isFileExist(musicItem.musicPath)) {
            return false;
        }
        if (BlankUtil.isBlank(musicInfo.beatConfigUrl)) {
            return true;
        }
        if (BlankUtil.isBlank(musicInfo.beatConfigMd5)
                || !musicInfo.beatConfigMd5.equals(musicItem.beatConfigMd5)) {
            return false;
        }

        if (!FileUtil.isFileExist(musicItem.beatConfigPath)) {
            return false;
        }
        return true;
    }
}

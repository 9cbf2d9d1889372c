/*
 * Downloads a zip for either a material or a game item, extracts it and reports each step to one
 * listener as a StateMessage. Each start method first checks what is already on disk and whether
 * there is a network, then subscribes to a download progress stream whose callbacks run on the
 * main thread. When the download completes, the matching unzip runs on an io thread and its result
 * comes back on the main thread. Both flows share the single listener field, and every start call
 * replaces it, so messages from a download still running go to whichever listener was set last.
 * Readiness rests on a file count that is stored after extraction.
 */
package game.download;

import com.bi.minivideo.main.camera.record.game.data.GameItem;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.http.download.DownloadMgr;
import com.yy.mobile.http.download.FileInfo;
import com.yy.mobile.util.FileUtil;
import com.yy.mobile.util.log.MLog;

import app.core.naming.BitmapFileWriter;
import app.core.naming.NetworkState;
import app.game.effect.material.MaterialItem;
import app.game.effect.material.MaterialPaths;
import app.game.model.data.GameDataUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

public class FetchMaterialZipHelper {

    /**
     * 状态码: 2 开始下载, 3 下载中, 4 文件已存在, 5 下载完成, 7 解压完成, 8 出错
     * 出错时的 arg: 100 网络不可用, 101 下载失败, 102 解压失败
     */
    public @interface StateCode {
    }


    /**
     * Carries one event: type is a StateCode and arg holds the error detail (0 otherwise). Only
     * one of item or materialItem is assigned, depending on which constructor is used.
     */
    public class StateMessage {
        public int type;
        public int arg;
        public GameItem item;
        public MaterialItem materialItem;

        public StateMessage(@StateCode int type, int arg, GameItem item) {
            this.type = type;
            this.arg = arg;
            this.item = item;
        }

        public StateMessage(@StateCode int type, int arg, MaterialItem item) {

            this.type = type;
            this.arg = arg;
            this.materialItem = item;
        }
    }


    public interface StateListener {
        void onStateChanged(StateMessage message);
    }

    /**
     * Set by each start call and read by every callback. It may be null, so every notification
     * checks it first.
     */
    public StateListener listener;



    /**
     * Emits 4 and stops when the material is already extracted, and emits 8 with 100 and stops
     * when no network is available. Otherwise it emits 2 and downloads to a zip path derived from
     * the material's md5.
     */
    public void startMaterialDownload(MaterialItem item, StateListener listener) {
        this.listener = listener;
        if (isMaterialReady(item)) {
            MLog.info("FetchMaterialZipHelper", "startDownload fileExist:" + item);
            if (this.listener != null) {
                this.listener.onStateChanged(new StateMessage(4, 0, item));
            }
            return;
        }

        if (!NetworkState.isNetworkAvailable(BasicConfig.getInstance().getAppContext())) {
            if (this.listener != null) {
                this.listener.onStateChanged(new StateMessage(8, 100, item));
            }
            return;
        }

        if (this.listener != null) {
            this.listener.onStateChanged(new StateMessage(2, 0, item));
        }

        MLog.info("FetchMaterialZipHelper", "startDownload downloadEffectData");


        // Progress and completion both arrive through onMaterialDownloadProgress on the main
        // thread, and any stream error is reported as 8 with 101.
        DownloadMgr.getIns().downloadWithProgress(item.getInfo().url,
                MaterialPaths.getMaterialZipPath(item.getInfo().md5))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fileInfo -> onMaterialDownloadProgress(item, fileInfo),
                        e -> onMaterialDownloadError(item, e));
    }

    /**
     * All three must hold: the zip exists, the material's check file exists, and the count stored
     * in it equals the current file count of the material directory. A deleted or extra file
     * forces a new download.
     */
    public final boolean isMaterialReady(MaterialItem item) {
        return FileUtil.isFileExist(item.zipPath)
                && FileUtil.isFileExist(MaterialPaths.getMaterialCheckFilePath(item.getInfo().md5))
                && MaterialPaths.readMaterialCheckFileCount(item.getInfo().md5) == GameDataUtils.countFiles(getMaterialDir(item));
    }

    /**
     * Logs the throwable and reports 8 with 101. This runs on the main thread because the stream
     * is observed there.
     */
    private void onMaterialDownloadError(MaterialItem item, Throwable throwable) throws Exception {
        MLog.error("FetchMaterialZipHelper", "startDownload onError:", throwable);
        if (listener != null) {
            listener.onStateChanged(new StateMessage(8, 101, item));
        }
    }

    /**
     * Handles each FileInfo emission. Once mIsDone is set, the downloaded file's path becomes
     * zipPath, 5 is sent and extraction starts; before that, progress is throttled against
     * item.progress.
     */
    private void onMaterialDownloadProgress(MaterialItem item, FileInfo fileInfo) throws Exception {
        if (fileInfo.mIsDone) {
            // zipPath must be set before unzipMaterialAsync, which extracts from it, and
            // isMaterialReady later checks that the file at this path exists.
            item.zipPath = fileInfo.mFile.getAbsolutePath();
            if (listener != null) {
                listener.onStateChanged(new StateMessage(5, 0, item));
            }
            unzipMaterialAsync(item);
        } else {
            // Reports only jumps larger than 2 over the last reported value: with item.progress at
            // 10, an update of 12 is dropped, while 13 is reported and stored.
            if (fileInfo.mProgress - item.progress > 2) {
                item.progress = fileInfo.mProgress;
                if (listener != null) {
                    listener.onStateChanged(new StateMessage(3, 0, item));
                }
            }
        }
    }


    /**
     * Follows the same sequence as the material flow, but uses the game readiness check, a
     * connectivity check that takes no context, and paths derived from the game bean's md5.
     */
    public void startGameDownload(GameItem item, StateListener listener) {
        this.listener = listener;
        if (isGameReady(item)) {
            MLog.info("FetchMaterialZipHelper", "startDownload fileExist:" + item);
            if (this.listener != null) {
                this.listener.onStateChanged(new StateMessage(4, 0, item));
            }
            return;
        }

        if (!NetworkState.isNetworkConnected()) {
            if (this.listener != null) {
                this.listener.onStateChanged(new StateMessage(8, 100, item));
            }
            return;
        }

        if (this.listener != null) {
            this.listener.onStateChanged(new StateMessage(2, 0, item));
        }

        MLog.info("FetchMaterialZipHelper", "startDownload downloadGameData");


        DownloadMgr.getIns().downloadWithProgress(item.getGameBean().url,
                GameDataUtils.getZipPath(item.getGameBean().md5))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fileInfo -> onGameDownloadProgress(item, fileInfo),
                        e -> onGameDownloadError(item, e));
    }

    // 素材的解压目录
    public static String getMaterialDir(MaterialItem item) {
        return MaterialPaths.getMaterialDirPath(item.getInfo().md5);
    }

    /**
     * Extracts the material zip into its md5 directory, then writes the check count that
     * isMaterialReady compares with the directory's file count. It does blocking file work and is
     * called from unzipMaterialAsync on an io thread.
     */
    public static String unzipMaterial(MaterialItem item) {
        File[] files = null;
        File[] fs = null;
        int unzipCount = 0;
        String unzipPath = MaterialPaths.getMaterialDirPath(item.getInfo().md5);
        try {
            fs = FileUtil.unzip(item.zipPath, unzipPath, "");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A null result from the first call, including when that call threw IOException, leads to
        // exactly one more attempt with the same arguments.
        if (fs == null) {
            try {
                fs = FileUtil.unzip(item.zipPath, unzipPath, "");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        files = fs;
        unzipCount = files.length;
        MLog.info("FetchMaterialZipHelper", "unzipFile path:" + unzipPath + " unzipFileCount:" + unzipCount);
        File checkFile = new File(MaterialPaths.getMaterialCheckFilePath(item.getInfo().md5));
        // One is added only when the check file does not exist yet. For example, 12 extracted
        // files with no check file store 13, while the same 12 files with an existing check file
        // store 12.
        if (!checkFile.exists()) {
            unzipCount++;
        } else {
            MLog.info("FetchMaterialZipHelper", "Check File Exists! No Need increment");
        }
        MaterialPaths.writeMaterialCheckFileCount(item.getInfo().md5, unzipCount);
        return unzipPath;
    }


    /**
     * Works like unzipMaterial, except that it extracts once with no retry and takes the count
     * from unzipToDir. It then applies the same check-file increment before storing the count.
     */
    public static String unzipGame(GameItem item) {
        String unzipPath = GameDataUtils.getGameDirPath(item.getGameBean().md5);
        int unzipCount = BitmapFileWriter.unzipToDir(item.zipPath, unzipPath);

        MLog.info("FetchMaterialZipHelper", "unzipFile path:" + unzipPath + " unzipFileCount:" + unzipCount);

        File checkFile = new File(GameDataUtils.getCheckFilePath(item.getGameBean().md5));
        if (!checkFile.exists()) {
            unzipCount++;
        } else {
            MLog.info("FetchMaterialZipHelper", "Check File Exists! No Need increment");
        }
        GameDataUtils.writeCheckFileCount(item.getGameBean().md5, unzipCount);

        return unzipPath;
    }

    /**
     * Ready only when the zip exists, the game files exist, and the stored check count equals the
     * current file count of the game directory.
     */
    public final boolean isGameReady(GameItem item) {
        return FileUtil.isFileExist(item.zipPath)
                && GameDataUtils.isGameFileExist(item.getGameBean().md5)
                && GameDataUtils.readCheckFileCount(item.getGameBean().md5) == GameDataUtils.countFiles(GameDataUtils.getGameDirPath(item.getGameBean().md5));
    }


    private void onGameDownloadError(GameItem item, Throwable throwable) throws Exception {
        MLog.error("FetchMaterialZipHelper", "startDownload onError:", throwable);
        if (listener != null) {
            listener.onStateChanged(new StateMessage(8, 101, item));
        }
    }

    /**
     * Same handling as onMaterialDownloadProgress, with progress throttled against item.progeress
     * instead.
     */
    private void onGameDownloadProgress(GameItem item, FileInfo fileInfo) throws Exception {
        if (fileInfo.mIsDone) {
            item.zipPath = fileInfo.mFile.getAbsolutePath();
            if (listener != null) {
                listener.onStateChanged(new StateMessage(5, 0, item));
            }
            unzipGameAsync(item);
        } else {
            if (fileInfo.mProgress - item.progeress > 2) {
                item.progeress = fileInfo.mProgress;
                if (listener != null) {
                    listener.onStateChanged(new StateMessage(3, 0, item));
                }
            }

        }
    }

    /**
     * Runs unzipMaterial on an io thread, then on the main thread stores the returned directory in
     * item.unzipPath and emits 7. Any exception from extraction goes to onMaterialUnzipError
     * instead.
     */
    public final void unzipMaterialAsync(MaterialItem item) {
        Single.just(item)
                .subscribeOn(Schedulers.io())
                .map(new Function<MaterialItem, String>() {
                    @Override
                    public String apply(MaterialItem item) throws Exception {
                        return unzipMaterial(item);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String unzipPath) throws Exception {
                        MLog.info("FetchMaterialZipHelper", "startUnzip path:" + unzipPath);
                        // Assigned before the 7 message, so the listener can read the extracted
                        // location from the item.
                        item.unzipPath = unzipPath;
                        if (listener != null) {
                            listener.onStateChanged(new StateMessage(7, 0, item));
                        }
                    }
                }, e -> onMaterialUnzipError(item, e));
    }

    /**
     * Deletes the material's extraction directory, removing whatever was partly written, and then
     * reports 8 with 102.
     */
    private void onMaterialUnzipError(MaterialItem item, Throwable throwable) throws Exception {
        throwable.printStackTrace();
        MLog.error("FetchMaterialZipHelper", "startUnzip onError:" + throwable.getMessage());
        BitmapFileWriter.deleteDir(MaterialPaths.getMaterialDirPath(item.getInfo().md5), true);

        if (listener != null) {
            listener.onStateChanged(new StateMessage(8, 102, item));
        }
    }


    /**
     * Game counterpart of unzipMaterialAsync; failures go to onGameUnzipError.
     */
    public final void unzipGameAsync(GameItem item) {
        Single.just(item)
                .subscribeOn(Schedulers.io())
                .map(new Function<GameItem, String>() {
                    @Override
                    public String apply(GameItem item) throws Exception {
                        return unzipGame(item);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String unzipPath) throws Exception {
                        MLog.info("FetchMaterialZipHelper", "startUnzip path:" + unzipPath);
                        item.unzipPath = unzipPath;
                        if (listener != null) {
                            listener.onStateChanged(new StateMessage(7, 0, item));
                        }
                    }
                }, e -> onGameUnzipError(item, e));
    }

    private void onGameUnzipError(GameItem item, Throwable throwable) throws Exception {
        throwable.printStackTrace();
        MLog.error("FetchMaterialZipHelper", "startUnzip onError:" + throwable.getMessage());
        // Removes the game directory in the same way before reporting 8 with 102.
        BitmapFileWriter.deleteDir(GameDataUtils.getGameDirPath(item.getGameBean().md5), true);

        if (listener != null) {
            listener.onStateChanged(new StateMessage(8, 102, item));
        }
    }

}

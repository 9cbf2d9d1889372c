package app.game.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import com.bi.minivideo.main.camera.record.game.data.GameBean;
import com.bi.minivideo.main.camera.record.game.data.GameData;
import com.bi.minivideo.main.camera.record.game.data.GameItem;
import com.yy.mobile.util.log.MLog;

import app.game.model.data.GameDataUtils;
import app.gson.GsonUtil;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import app.gson.AppStorage;

/**
 * Where the record screen's game (AR effect) list and its downloads are kept on disk.
 * initGameData prepares the game directory once per process.
 */
public final class GameDataRepository {
    private static volatile boolean initialized;

    private GameDataRepository() {
    }

    public static synchronized void initGameData() {
        if (initialized) {
            return;
        }
        File dir = getGameDir();
        if (dir != null && !dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        initialized = true;
    }

    /** The game data directory, or null when storage is unavailable. */
    public static File getGameDir() {
        String root = AppStorage.getStorageDir();
        return root == null ? null : new File(root, "game");
    }

    private static final String CACHE_FILE = "game_list.json";

    /** The game list cached by cacheData; completes with an error when there is none. */
    public static Observable<GameData> getCachedData() {
        return Observable.fromCallable(() -> {
            File dir = getGameDir();
            File file = dir == null ? null : new File(dir, CACHE_FILE);
            if (file == null || !file.isFile()) {
                throw new FileNotFoundException("no cached game list");
            }
            String json = new String(readAll(file), StandardCharsets.UTF_8);
            GameData data = GsonUtil.fromJson(json, GameData.class);
            if (data == null) {
                throw new IOException("unreadable cached game list");
            }
            return data;
        }).subscribeOn(Schedulers.io());
    }

    /** Stores the game list for getCachedData; failures are only logged. */
    public static void cacheData(GameData gameData) {
        File dir = getGameDir();
        if (dir == null || gameData == null) {
            return;
        }
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, CACHE_FILE))) {
            out.write(GsonUtil.toJson(gameData).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            MLog.error("GameDataRepository", "cacheData failed", e);
        }
    }

    /**
     * Brings the item's download state in line with the disk: an unpacked game whose file count
     * matches its check file is ready (state 2, progress 100), anything else is not downloaded.
     */
    public static void refreshItem(GameItem item, GameBean bean) {
        if (item == null || bean == null || bean.md5 == null) {
            return;
        }
        String dir = GameDataUtils.getGameDirPath(bean.md5);
        boolean ready = GameDataUtils.isGameFileExist(bean.md5)
                && GameDataUtils.readCheckFileCount(bean.md5) == GameDataUtils.countFiles(dir);
        if (ready) {
            item.downloadState = 2;
            item.progeress = 100;
            item.unzipPath = dir;
        } else {
            item.downloadState = 0;
            item.progeress = 0;
        }
    }

    private static byte[] readAll(File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return data;
        }
    }
}

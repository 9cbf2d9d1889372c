package app.game.model;

import java.io.File;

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
}

package app.fly.module.fileloader;

import app.log.Logger;

/** The file loader's log lines, under FileLoader's tag. */
final class FileLoaderLog {
    private FileLoaderLog() {
    }

    static void error(String message) {
        Logger.error("FileLoader", (Object) message);
    }
}

package app.video.main.draft;

/**
 * Whether the draft being edited has changes that still need saving (set when the edit state is
 * written, cleared once saved).
 */
public final class MemoryInfo {

    private static volatile boolean saveRequired;

    private MemoryInfo() {
    }

    public static void setSaveRequired(boolean required) {
        saveRequired = required;
    }

    public static boolean isSaveRequired() {
        return saveRequired;
    }
}

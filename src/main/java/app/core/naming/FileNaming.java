package app.core.naming;

/**
 * The common prefix of the files the app names itself (recordings, snapshots), so they can be told
 * apart from other files in shared folders.
 */
public final class FileNaming {

    public static final String NAME_PREFIX = "vfly_";

    private FileNaming() {
    }

    public static String getNamePrefix() {
        return NAME_PREFIX;
    }
}

package app.common.target;

/** One TikTok app the share can go to. */
public interface ShareTarget {

    /** The app is installed. */
    boolean isAvailable();

    /** The app is installed and takes shares (its share entry is there). */
    boolean isShareSupported();

    String getPackageName();

    /** The package of the app's own activities (its share entry is under it). */
    String getRemoteEntry();
}

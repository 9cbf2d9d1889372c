// Stand-in for media.sdk.edit.VideoEditEngine of the maker's media SDK, which no registry serves:
// the video track's segments, kept as SegmentEditEngine keeps them.
package media.sdk.edit;

public class VideoEditEngine extends SegmentEditEngine {
    private static final VideoEditEngine INSTANCE = new VideoEditEngine();

    public static VideoEditEngine getInstance() {
        return INSTANCE;
    }
}

// Stand-in for media.sdk.edit.VideoEditEngine of the maker's media SDK, which no registry serves.
// It keeps the length of each recorded video segment: clipSegment stages a new length for one
// segment, commitClip applies it and cancelClip drops it.
package media.sdk.edit;

import java.util.HashMap;
import java.util.Map;

public class VideoEditEngine {
    private static final VideoEditEngine INSTANCE = new VideoEditEngine();

    private final Map<Integer, Long> segmentDurations = new HashMap<>();
    private int pendingIndex = -1;
    private long pendingDuration;

    public static VideoEditEngine getInstance() {
        return INSTANCE;
    }

    public synchronized void clipSegment(int index, long duration) {
        pendingIndex = index;
        pendingDuration = duration;
    }

    public synchronized void commitClip() {
        if (pendingIndex >= 0) {
            segmentDurations.put(pendingIndex, pendingDuration);
        }
        pendingIndex = -1;
    }

    public synchronized void cancelClip() {
        pendingIndex = -1;
    }
}

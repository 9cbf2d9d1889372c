// Stand-in for the segment bookkeeping the maker's media SDK edit engines share (media.sdk.edit),
// which no registry serves. It keeps the length of each recorded segment: clipSegment stages a new
// length for one segment, commitClip applies it and cancelClip drops it; setBreakPoints drops
// segments past the recorded count and reset forgets them all.
package media.sdk.edit;

import java.util.HashMap;
import java.util.Map;

public class SegmentEditEngine {
    private final Map<Integer, Long> segmentDurations = new HashMap<>();
    private int pendingIndex = -1;
    private long pendingDuration;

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

    /** The number of recorded segments; lengths kept for segments past it are dropped. */
    public synchronized void setBreakPoints(int breakPoints) {
        segmentDurations.keySet().removeIf(index -> index >= breakPoints);
    }

    /** Forgets every segment (a new take). */
    public synchronized void reset() {
        segmentDurations.clear();
        pendingIndex = -1;
    }

    private boolean importing;
    private int importedSegments;

    /** Opens an import of recorded data (a segment file being read back into the engine). */
    public synchronized void beginImport() {
        importing = true;
    }

    /** Closes the import; the segment counts as imported. */
    public synchronized void endImport() {
        if (importing) {
            importedSegments++;
        }
        importing = false;
    }

    public synchronized int getImportedSegments() {
        return importedSegments;
    }

    /** Forgets every segment (imported ones and clipped lengths). */
    public synchronized void clear() {
        segmentDurations.clear();
        pendingIndex = -1;
        importing = false;
        importedSegments = 0;
    }
}

/*
 * Groups lists of float values under a single timestamp taken from the constructor. Each
 * PointValues holds one list, and items starts empty.
 */
package app.video.decode;

import java.util.ArrayList;
import java.util.List;

public class TimedEntry {
    public long timestamp; //timeStamp of the entry

    public static class PointValues {
        public List<Float> values = new ArrayList<>();
    }

    public List<PointValues> items;

    public TimedEntry(long presentationTimeUs) {
        timestamp = presentationTimeUs;
        items = new ArrayList<>();
    }
}

/*
 * Holds a duration and a list of segments, each segment carrying two float lists; every list
 * starts empty and callers fill the public fields directly.
 */
package app.video.decode;

import java.util.ArrayList;
import java.util.List;

public class Timeline {
    public List<Segment> segments;
    public long duration;

    public Timeline(long duration) {
        this.duration = duration;
        segments = new ArrayList<>();
    }

    public static class Segment {
        public List<Float> xValues;
        public List<Float> yValues;

        public Segment() {
            xValues = new ArrayList<>();
            yValues = new ArrayList<>();
        }
    }
}

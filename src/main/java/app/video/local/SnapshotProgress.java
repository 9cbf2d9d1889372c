package app.video.local;

/**
 * Progress of taking thumbnail frames from a video: current of total frames are done, written into
 * the folder outputPath. current == total means the strip is complete.
 */
public class SnapshotProgress {
    public final int total;
    public final int current;
    public final String outputPath;

    public SnapshotProgress(int total, int current, String outputPath) {
        this.total = total;
        this.current = current;
        this.outputPath = outputPath;
    }

    @Override
    public String toString() {
        return "SnapshotProgress(" + current + "/" + total + ", " + outputPath + ")";
    }
}

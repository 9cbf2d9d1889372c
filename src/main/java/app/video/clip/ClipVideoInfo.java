package app.video.clip;

import com.zalsaza.mediarecord.SnapshotBuilder;

/**
 * Mutable state for one clip session. All fields are public and written directly by callers.
 */
public class ClipVideoInfo {

    public int clipStart;
    public int clipEnd;
    public int progress;
    /**
     * Defaults to 15000 (1000 * 15), the same value reset() puts back.
     */
    public int clipPattern = 1000 * 15;

    public int videoLength;
    public int screenVideoLength;
    public int screenSnapshotCount;
    public int snapshotCount;
    public int currentSnapshotCount;
    public int currentSnapshotStart;
    public int snapshotStart;
    public int screenSnapshotStart;
    public float progressRatio;

    public SnapshotBuilder videoSnapshot;

    public String currentSnapshotOutputPath;

    /** Clockwise turn of the picture, in degrees. */
    public float rotate;
    /** Shortest clip the user may cut, in milliseconds. */
    public int transcodeTime;
    public int transcodeStart;
    public int coverStart;
    public int coverEnd;
    /** Frames asked for so far, across the snapshot requests of this clip. */
    public int requestedSnapshotCount;

    /**
     * Leaves snapshotStart, screenSnapshotStart and progressRatio unchanged. The output path
     * becomes an empty string rather than null.
     */
    public void reset() {
        clipStart = 0;
        clipEnd = 0;
        progress = 0;
        clipPattern = 1000 * 15;

        videoLength = 0;
        screenVideoLength = 0;
        screenSnapshotCount = 0;
        snapshotCount = 0;
        currentSnapshotCount = 0;
        currentSnapshotStart = 0;
        videoSnapshot = null;
        currentSnapshotOutputPath = "";
    }

    @Override
    public String toString() {
        return "ClipVideoInfo { " +
                "clipStart = " + clipStart +
                " clipEnd = " + clipEnd +
                " progress = " + progress +
                " clipPattern = " + clipPattern +
                " videoLength = " + videoLength +
                " screenVideoLength = " + screenVideoLength +
                " screenSnapshotCount = " + screenSnapshotCount +
                " snapshotCount = " + snapshotCount +
                " currentSnapshotCount = " + currentSnapshotCount +
                " currentSnapshotStart = " + currentSnapshotStart +
                " videoSnapshot = " + videoSnapshot +
                " currentSnapshotOutputPath = " + currentSnapshotOutputPath +
                "}";
    }
}

package app.video.clip;

import com.zalsaza.mediarecord.SnapshotBuilder;

/**
 * Mutable state for one clip session. All fields are public and written directly by callers.
 */
public class ClipVideoInfo {

    public int mClipStart;
    public int mClipEnd;
    public int mProgress;
    /**
     * Defaults to 15000 (1000 * 15), the same value reset() puts back.
     */
    public int mClipPattern = 1000 * 15;

    public int mVideoLength;
    public int mScreenVideoLength;
    public int mScreenSnapshotCount;
    public int mSnapshotCount;
    public int mCurrentSnapshotCount;
    public int mCurrentSnapshotStart;
    public int mSnapshotStart;
    public int mScreenSnapshotStart;
    public float mProgressRatio;

    public SnapshotBuilder mVideoSnapshot;

    public String mCurrentSnapshotOutputPath;

    /**
     * Leaves mSnapshotStart, mScreenSnapshotStart and mProgressRatio unchanged. The output path
     * becomes an empty string rather than null.
     */
    public void reset() {
        mClipStart = 0;
        mClipEnd = 0;
        mProgress = 0;
        mClipPattern = 1000 * 15;

        mVideoLength = 0;
        mScreenVideoLength = 0;
        mScreenSnapshotCount = 0;
        mSnapshotCount = 0;
        mCurrentSnapshotCount = 0;
        mCurrentSnapshotStart = 0;
        mVideoSnapshot = null;
        mCurrentSnapshotOutputPath = "";
    }

    @Override
    public String toString() {
        return "ClipVideoInfo { " +
                "mClipStart = " + mClipStart +
                " mClipEnd = " + mClipEnd +
                " mProgress = " + mProgress +
                " mClipPattern = " + mClipPattern +
                " mVideoLength = " + mVideoLength +
                " mScreenVideoLength = " + mScreenVideoLength +
                " mScreenSnapshotCount = " + mScreenSnapshotCount +
                " mSnapshotCount = " + mSnapshotCount +
                " mCurrentSnapshotCount = " + mCurrentSnapshotCount +
                " mCurrentSnapshotStart = " + mCurrentSnapshotStart +
                " mVideoSnapshot = " + mVideoSnapshot +
                " mCurrentSnapshotOutputPath = " + mCurrentSnapshotOutputPath +
                "}";
    }
}

package com.bi.minivideo.data.core;

/**
 * The recording session service (found through Axis): keeps how many segments (break points) the
 * current recording has, so that screens other than the record screen can tell whether a recording
 * is under way.
 */
public interface ISmallVideoCore {

    /** Stores the current number of recorded segments. */
    void updateRecordBreakPoints(int breakPoints);

    /** The number of recorded segments last stored; 0 when nothing has been recorded. */
    int getRecordBreakPoints();
}

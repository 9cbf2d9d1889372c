package com.bi.minivideo.data.core;

import tv.athena.annotation.ServiceRegister;

/**
 * Keeps the segment count of the current recording in memory for the app's lifetime.
 */
@ServiceRegister(serviceInterface = ISmallVideoCore.class)
public class SmallVideoCoreImpl implements ISmallVideoCore {
    private volatile int recordBreakPoints;

    @Override
    public void updateRecordBreakPoints(int breakPoints) {
        recordBreakPoints = Math.max(0, breakPoints);
    }

    @Override
    public int getRecordBreakPoints() {
        return recordBreakPoints;
    }
}

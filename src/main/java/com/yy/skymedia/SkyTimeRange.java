package com.yy.skymedia;

/** A time range on the timeline, in seconds; an end of -1 means "up to the end". */
public final class SkyTimeRange {
    public double beginTime;
    public double endTime;

    public SkyTimeRange() {
        this(0.0, -1.0);
    }

    public SkyTimeRange(double beginTime, double endTime) {
        this.beginTime = beginTime;
        this.endTime = endTime;
    }

    /** Length in seconds, or -1 when the range is open-ended. */
    public double getDuration() {
        return endTime < 0 ? -1.0 : endTime - beginTime;
    }

    @Override
    public String toString() {
        return "SkyTimeRange{" + beginTime + ", " + endTime + "}";
    }
}

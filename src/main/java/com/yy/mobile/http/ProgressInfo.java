/*
 * Immutable snapshot of work done against a total; CountingBody fills it with cumulative bytes
 * written and the body's content length, which may be -1 when unknown.
 */
package com.yy.mobile.http;

/** Bytes (or percent) done out of a total. */
public class ProgressInfo {
    private final long progress;
    private final long total;

    public ProgressInfo(long progress, long total) {
        this.progress = progress;
        this.total = total;
    }

    public long getProgress() {
        return progress;
    }

    public long getTotal() {
        return total;
    }

    @Override
    public String toString() {
        return "ProgressInfo{progress=" + progress + ", total=" + total + "}";
    }
}

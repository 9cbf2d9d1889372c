package com.ai.fly.base.bean;

/**
 * The outcome of a feedback submission: the server's code and message (a negative code is a
 * failure), or the error that stopped it.
 */
public class FeedbackResult {
    public int code;
    public String msg;
    public Throwable tr;

    public FeedbackResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /** A submission that failed with an exception: code -1 and the exception's message. */
    public FeedbackResult(Throwable tr) {
        this.code = -1;
        this.msg = tr == null ? null : tr.getMessage();
        this.tr = tr;
    }
}

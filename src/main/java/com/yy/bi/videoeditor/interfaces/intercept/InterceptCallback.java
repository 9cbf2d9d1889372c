package com.yy.bi.videoeditor.interfaces.intercept;

/**
 * The editor's side of an intercepted input action. The host calls onContinue when the action may
 * go on (it then runs onAdWatched) or onCancel when it was given up.
 */
public abstract class InterceptCallback {
    private boolean finished;

    /** The intercepted action may go on. */
    public void onContinue() {
        finished = true;
        onAdWatched();
    }

    /** The intercepted action was given up. */
    public void onCancel() {
        finished = true;
    }

    /** Runs the action that was intercepted. */
    public abstract void onAdWatched();

    /** Forgets the outcome of an earlier interception. */
    public void reset() {
        finished = false;
    }

    public boolean isFinished() {
        return finished;
    }
}

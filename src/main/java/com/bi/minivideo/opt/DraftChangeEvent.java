package com.bi.minivideo.opt;

import tv.athena.core.sly.SlyMessage;

/**
 * Posted when a draft moved to another store (on sign-in): now is the copy in the new store, old
 * the draft it replaced, so screens holding the old id can switch to the new one.
 */
public final class DraftChangeEvent implements SlyMessage {

    public final LocalVideo now;
    public final LocalVideo old;

    public DraftChangeEvent(LocalVideo now, LocalVideo old) {
        this.now = now;
        this.old = old;
    }
}

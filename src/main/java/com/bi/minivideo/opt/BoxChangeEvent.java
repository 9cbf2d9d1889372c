package com.bi.minivideo.opt;

import io.objectbox.Box;
import tv.athena.core.sly.SlyMessage;

/**
 * Posted when the draft box was rebound to another store: now is the box in use, old the one
 * before.
 */
public final class BoxChangeEvent implements SlyMessage {

    public final Box<LocalVideo> now;
    public final Box<LocalVideo> old;

    public BoxChangeEvent(Box<LocalVideo> now, Box<LocalVideo> old) {
        this.now = now;
        this.old = old;
    }
}

package com.bi.minivideo.main.camera.record.game.data;

import java.io.Serializable;

/**
 * The expand JSON of one game bean (expression): whether the item follows the record state
 * (itemEnable 0 disables it once a segment is recorded) and the lowest Android API level it runs on.
 */
public class ItemExpandJson implements Serializable {
    public int itemEnable;
    /** 0 means every device. */
    public int minSdkVersion;
}

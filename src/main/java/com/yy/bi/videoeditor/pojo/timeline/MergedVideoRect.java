package com.yy.bi.videoeditor.pojo.timeline;

import androidx.annotation.Keep;

import java.io.Serializable;

/** One part of a merged video, in pixels of the merged frame. */
@Keep
public class MergedVideoRect implements Serializable {
    public int x;
    public int y;
    public int width;
    public int height;
}

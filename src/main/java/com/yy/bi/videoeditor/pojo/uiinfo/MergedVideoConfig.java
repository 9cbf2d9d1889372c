package com.yy.bi.videoeditor.pojo.uiinfo;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

import com.yy.bi.videoeditor.pojo.timeline.MergedVideoRect;

/** Layout of a merged video: the rectangles of its parts, in pixels. */
@Keep
public class MergedVideoConfig implements Serializable {
    public List<MergedVideoRect> rect;
}

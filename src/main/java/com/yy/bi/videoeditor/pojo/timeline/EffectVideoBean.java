package com.yy.bi.videoeditor.pojo.timeline;

import androidx.annotation.Keep;

import java.io.Serializable;

/** A video fed into an effect's input slot (timeline "videoList"): path relative to the template, range in milliseconds. */
@Keep
public class EffectVideoBean implements Serializable {
    public String name;
    public String videoPath;
    public long beginTime;
    public long startTime;
    public long endTime;
    public boolean audioEnable;
}

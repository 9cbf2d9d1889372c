package com.yy.bi.videoeditor.pojo.uiinfo;

import androidx.annotation.Keep;

import java.io.Serializable;

/** A template's pre-merged video (uiinfo.conf "videoConfig.mergedVideo"): file name in the template folder and its layout. */
@Keep
public class MergedVideo implements Serializable {
    public String url;
    public MergedVideoConfig videoConfig;
}

package com.yy.bi.videoeditor.pojo.uiinfo;

import androidx.annotation.Keep;

import java.io.Serializable;

/** Picks an effect by how many images and videos the user supplied (uiinfo.conf "multiMapping"). */
@Keep
public class MultiMappingModel implements Serializable {
    public int imageCount;
    public int videoCount;
    public String effectPath;
}

package com.yy.bi.videoeditor.pojo.uiinfo;

import androidx.annotation.Keep;

import java.io.Serializable;

/** Face-mesh avatar files of a template (uiinfo.conf "facemeshConfig"), paths relative to the template folder. */
@Keep
public class FaceMeshConfig implements Serializable {
    public String avatarImagePath;
    public String avatarModelPath;
    public String avatarOutputFile;
}

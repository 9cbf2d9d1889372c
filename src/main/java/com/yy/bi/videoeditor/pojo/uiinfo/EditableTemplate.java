package com.yy.bi.videoeditor.pojo.uiinfo;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

/**
 * Pro-editor settings of a template (uiinfo.conf "editableTemplate"): positionFixed 1 means the
 * effect can't be moved; the init params are the inner and outer start transforms.
 */
@Keep
public class EditableTemplate implements Serializable {
    public int positionFixed;
    public List<Float> innerInitParams;
    public List<Float> outerInitParams;
}

package com.dralavo.velrenix.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One effect of a made template as saved with it (the "config" list of a make): the effect's id
 * and type (id 0 for the user's own resource) and its inner/outer transforms.
 */
public class ExportConfigEntity {
    @SerializedName("effId")
    public int effId;
    @SerializedName("effType")
    public String effType;
    @SerializedName("in")
    public EffectTransformInfo in;
    @SerializedName("out")
    public EffectTransformInfo out;
}

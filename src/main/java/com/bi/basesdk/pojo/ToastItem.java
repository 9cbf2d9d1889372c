package com.bi.basesdk.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One toast a template shows by its submit button (MaterialItem.toast); type is e.g. "goods" or
 * "external_ad".
 */
public class ToastItem implements Serializable {
    @SerializedName("type")
    public String type;
}

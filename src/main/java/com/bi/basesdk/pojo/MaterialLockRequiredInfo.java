package com.bi.basesdk.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * What a locked template asks for (MaterialItem.biRequiredExt): the app to install (name, icon,
 * title, description, download URL, package name) or the picture and text of a share.
 */
public class MaterialLockRequiredInfo implements Serializable {
    @SerializedName("app")
    public String app;
    @SerializedName("icon")
    public String icon;
    @SerializedName("title")
    public String title;
    @SerializedName("desc")
    public String desc;
    @SerializedName("url")
    public String url;
    @SerializedName("package_name")
    public String packageName;
    /** The picture shared to unlock the template. */
    @SerializedName("img")
    public String img;
    /** Above 0: the app's own apk file is shared along with the picture. */
    @SerializedName("share_width_vfly_apk_file")
    public int shareWidthVFlyApkFile;
}

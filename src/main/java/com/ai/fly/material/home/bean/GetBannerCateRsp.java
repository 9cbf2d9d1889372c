package com.ai.fly.material.home.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The PHP server's answer to Vfly/GetBannerCate: the home banners and the category strip.
 */
public class GetBannerCateRsp implements Serializable {
    @SerializedName("code")
    public int code;
    @SerializedName("msg")
    public String msg;
    @SerializedName("data")
    public Data data;

    public static class Data implements Serializable {
        @SerializedName("banner")
        public List<MaterialBanner> banner;
        @SerializedName("category")
        public List<MaterialCategory> category;
    }
}

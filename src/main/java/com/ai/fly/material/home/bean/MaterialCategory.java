/*
 * A category that adds a url, an icon and subcategories, read by Gson from the keys "url", "icon"
 * and "sub_list". Because it is Serializable, it can travel as an Intent extra.
 */
package com.ai.fly.material.home.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MaterialCategory extends MaterialSubCategory implements Serializable {

    @SerializedName("url")
    public String url;
    @SerializedName("icon")
    public String icon;

    @SerializedName(value = "sub_list")
    public List<MaterialSubCategory> subList;


}

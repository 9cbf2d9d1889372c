package com.ai.fly.material.home.bean;

import com.bi.basesdk.pojo.MaterialItem;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The data of the PHP server's answer to vfly/searchMaterial: one page of matching templates.
 */
public class SearchMaterialRsp implements Serializable {
    @SerializedName("page")
    public int page;
    @SerializedName("totalPageCount")
    public int totalPageCount;
    @SerializedName("list")
    public List<MaterialItem> list;
}

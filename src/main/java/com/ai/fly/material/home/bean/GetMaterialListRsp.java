package com.ai.fly.material.home.bean;

import com.bi.basesdk.pojo.MaterialItem;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The PHP server's answer to vfly/materialList: a page of templates. code below 0 is a failure.
 */
public class GetMaterialListRsp implements Serializable {
    @SerializedName("code")
    public int code;
    @SerializedName("msg")
    public String msg;
    @SerializedName("data")
    public Data data;

    public static class Data implements Serializable {
        /** The page number of this answer (1-based). */
        @SerializedName("page")
        public int page;
        /** The number of pages the list has. */
        @SerializedName("totalCount")
        public int totalCount;
        @SerializedName("list")
        public List<MaterialItem> list;
    }
}

package com.ai.fly.material.home.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The PHP server's answer to vfly/getSearchHotWords: the hot search words.
 */
public class GetSearchHotWordsRsp implements Serializable {
    @SerializedName("code")
    public int code;
    @SerializedName("msg")
    public String msg;
    @SerializedName("data")
    public List<SearchHotWords> data;
}

package com.ai.fly.material.home.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One hot search word. type 2 is the list's own "expand" entry, not a word from the server.
 */
public class SearchHotWords implements Serializable {
    @SerializedName("id")
    public int id;
    @SerializedName("keyword")
    public String keyword;
    @SerializedName("type")
    public int type;
    /** For type 1: the page a tap opens (UrlJumper). */
    @SerializedName("url")
    public String url;
}

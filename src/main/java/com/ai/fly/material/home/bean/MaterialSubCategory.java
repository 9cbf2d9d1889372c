package com.ai.fly.material.home.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A template category as the server lists it: its type key (sent back as the list's type filter)
 * and its display name.
 */
public class MaterialSubCategory implements Serializable {
    @SerializedName("type")
    public String type;
    @SerializedName("name")
    public String name;
}

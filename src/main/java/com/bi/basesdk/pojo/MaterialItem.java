package com.bi.basesdk.pojo;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One template of the server's material list (JSON from the PHP server, read by Gson). Item type 1 is
 * a template, 2 an ad slot the list inserts itself.
 */
public class MaterialItem implements MultiItemEntity, Serializable {
    public static final int TYPE_MATERIAL = 1;
    public static final int TYPE_AD = 2;

    @SerializedName("id")
    public int id;
    @SerializedName("bi_id")
    public String biId;
    @SerializedName("bi_name")
    public String biName;
    @SerializedName("bi_img")
    public String biImg;
    /** The category type; "ad" marks an ad entry. */
    @SerializedName("bi_cate_type")
    public String biCateType;
    /** Server-side features of the template, e.g. "gif" or "pic" for an animated or still cover. */
    @SerializedName("server")
    public String server;
    /** How many times it was made (shown as the hot count). */
    @SerializedName("hot")
    public int hot;
    /** Corner mark: 1 new, 2 hot, other values none. */
    @SerializedName("subscript")
    public int subscript;
    /** An action URL the item opens instead of the editor (routed through UrlJumper). */
    @SerializedName("action_url")
    public String actionUrl;
    /** A short description of the template shown over its cover. */
    @SerializedName("bi_desc")
    public String biDesc;
    /** The goods a paid template is sold as (null for a free one). */
    @SerializedName("bi_goods_ext")
    public BiGoodsExt biGoodsExt;

    public transient int multiItemType = TYPE_MATERIAL;

    public int subscript() {
        return subscript;
    }

    /** The cover image shown on the template's card. */
    public String imgUrl() {
        return biImg;
    }

    /** The short description shown over the card's cover (null or empty: none). */
    public String imgDesc() {
        return biDesc;
    }

    @Override
    public int getItemType() {
        return multiItemType == 0 ? TYPE_MATERIAL : multiItemType;
    }

    @Override
    public String toString() {
        return "MaterialItem{biId=" + biId + ", biName=" + biName + "}";
    }
}

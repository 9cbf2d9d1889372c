package com.bi.basesdk.pojo;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.pojo.VideoInputBean;
import com.yy.bi.videoeditor.pojo.VideoOutputBean;

import java.io.Serializable;
import java.util.List;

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

    /** Who made the template, shown under the editor's title as "provide by ...". */
    @SerializedName("provider")
    public String provider;
    /** The engine the editor uses: 1 the SkyMedia engine, any other value the effect-file engine. */
    @SerializedName("sdk_engine")
    public int sdkEngine;
    /** Lock bits: 0x41 a paid ticket, 0x4 a comment, 0x10 an app install, 0x200 confirm on exit; 2 a share. */
    @SerializedName("bi_required")
    public int biRequired;
    /** What an app-install or share lock shows (null when the template has none). */
    @SerializedName("bi_required_ext")
    public MaterialLockRequiredInfo biRequiredExt;
    /** The text of the editor's submit button (null: the default text). */
    @SerializedName("bi_submit_name")
    public String biSubmitName;
    /** The URL of the template's resource package (a zip the editor downloads and unpacks). */
    @SerializedName("video_source")
    public String videoSource;
    /** The URL of the font pack (a zip) the template's texts use (null: none). */
    @SerializedName("bi_video_library_font")
    public String biVideoLibraryFont;
    /** The user inputs the template asks for. */
    @SerializedName("input_list")
    public List<InputBean> inputList;
    @SerializedName("video_input")
    public VideoInputBean videoInput;
    @SerializedName("video_output")
    public VideoOutputBean videoOutput;
    /** Above 0: the export of a non-member carries a watermark. */
    @SerializedName("watermark")
    public int watermark;
    /** The price of a paid template and the price shown struck through beside it. */
    @SerializedName("price")
    public String price;
    @SerializedName("display_price")
    public String displayPrice;
    /** Seconds the save dialog waits before it offers its close button. */
    @SerializedName("show_close_btn")
    public long showCloseBtn;
    /** How the toasts below are shown: 1 two goods toasts, 3 a toast list; other values none. */
    @SerializedName("show_toast")
    public int showToast;
    @SerializedName("toast")
    public List<ToastItem> toast;
    /** The editor's preview cover and preview video (the card's cover and no video when absent). */
    @SerializedName("preview_img")
    public String previewImg;
    @SerializedName("preview_video")
    public String previewVideo;
    @SerializedName("preview_videos")
    public PreviewVideos previewVideos;
    /** The id that buying the watermark removal unlocks (null: the template's own id). */
    @SerializedName("water_pay_bi_id")
    public String waterPayBiId;

    public transient int multiItemType = TYPE_MATERIAL;

    /** The resource package's URL. */
    public String resourceURL() {
        return videoSource;
    }

    public String getVideoSource() {
        return videoSource;
    }

    public List<InputBean> getInputList() {
        return inputList;
    }

    public String getPreviewImgUrl() {
        return previewImg == null || previewImg.isEmpty() ? biImg : previewImg;
    }

    public String getPreviewVideo() {
        return previewVideo;
    }

    public String getWaterPayBiId() {
        return waterPayBiId == null || waterPayBiId.isEmpty() ? biId : waterPayBiId;
    }

    /** biId, or the numeric id when biId is empty. */
    public String getBiIdOrMateriaId() {
        return biId == null || biId.isEmpty() ? String.valueOf(id) : biId;
    }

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

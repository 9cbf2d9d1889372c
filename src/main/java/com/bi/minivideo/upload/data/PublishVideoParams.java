/*
 * Collects the fields of a publish-video request; the constructor sets them once and toJson turns
 * the object into JSON. The constructor parses the material info from a JSON string and renumbers
 * each entry's sort by its position. It takes osVersion from the device rather than from an
 * argument. The music and tag fields stay mutable and are set afterwards through setters that
 * return the same object.
 */
package com.bi.minivideo.upload.data;

import android.os.Build;

import androidx.annotation.Keep;

import com.yy.mobile.util.json.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.athena.klog.api.KLog;

/**
 * 上传视频的接口参数
 */
@Keep
public class PublishVideoParams {

    private static final String TAG = "PublishVideoParams";

    public final String resdesc;
    /**
     * 视频地址
     */
    public final String resurl;
    /**
     * 截图地址
     */
    public final String snapshoturl;
    /**
     * 分辨率
     */
    public final String dpi;

    /**
     * 视频时长
     */
    public final float duration;

    /**
     * 视频字节
     */
    public final long size;
    /**
     * 视频类型
     */
    public final int videoType;
    /**
     * 视频MD5
     */
    public final String videoMd5Value;
    /**
     * 手机厂商
     */
    public final String machine;
    /**
     * 手机系统
     */
    public final String osVersion;

    /**
     * 是否公开
     */
    public final int publicStatus;
    /**
     * 扩展的视频上传信息
     */
    public final String uploadExtendInfo;

    public final String uploadWay;

    public final String templateId;

    public final String ossMd5Value;

    public final List<MaterialInfo> materialInfo;
    public final PublishLocationInfo locationInfo;
    public boolean needSaveLocal;
    public long musicId;
    public String musicTagId;
    public long hashTag;

    public PublishVideoParams(String resdesc, String resurl,
                              String snapshoturl, String dpi,
                              float duration, long size, int videoType,
                              String videoMd5Value, String uploadExtendInfo,
                              String machine, int publicStatus, String uploadWay,
                              String templateId, String materialInfo, PublishLocationInfo locationInfo,
                              String ossMd5Value, boolean needSaveLocal) {
        this.resdesc = resdesc;
        this.resurl = resurl;
        this.snapshoturl = snapshoturl;
        this.dpi = dpi;
        this.duration = duration;
        this.size = size;
        this.videoType = videoType;
        this.videoMd5Value = videoMd5Value;
        this.uploadExtendInfo = uploadExtendInfo;
        this.machine = machine;
        this.publicStatus = publicStatus;
        // Read from Build.VERSION.RELEASE, so callers cannot supply this value.
        this.osVersion = Build.VERSION.RELEASE;
        this.uploadWay = uploadWay;
        this.templateId = templateId;
        this.ossMd5Value = ossMd5Value;
        this.needSaveLocal = needSaveLocal;

        // Starts as an empty list, so a parse failure leaves materialInfo empty instead of failing
        // the constructor.
        List<MaterialInfo> localMaterialInfo = Collections.emptyList();
        try {
            localMaterialInfo = JsonParser.parseJsonList(materialInfo, MaterialInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            KLog.d(TAG, "materialInfo:" + materialInfo, e);
        }

        this.materialInfo = new ArrayList<>(localMaterialInfo.size());
        for (int i = 0; i < localMaterialInfo.size(); i++) {
            // Positions become 1-based sort values: three parsed items get sort 1, 2 and 3,
            // whatever sort the JSON carried.
            this.materialInfo.add(new MaterialInfo(localMaterialInfo.get(i), i + 1));
        }

        this.locationInfo = locationInfo;

    }

    /**
     * Each setter returns this, so calls chain after the constructor, e.g. new
     * PublishVideoParams(...).setMusicId(id).setMusicTag(tag).
     */
    public PublishVideoParams setMaterialTag(long hashTag) {
        this.hashTag = hashTag;
        return this;
    }

    public PublishVideoParams setMusicId(long id) {
        this.musicId = id;
        return this;
    }

    public PublishVideoParams setMusicTag(String tagId) {
        this.musicTagId = tagId;
        KLog.i("publish", "musictag=" + musicTagId);
        return this;
    }

    public String toJson() {
        // Serializes the whole object, including the fields set by the chained setters, so set
        // those before calling.
        return JsonParser.toJson(this);
    }

    @Keep
    public static class PublishLocationInfo {
        /**
         * 经度
         */
        public final String longitude;
        /*
         * 纬度
         */
        public final String latitude;

        public PublishLocationInfo(String longitude, String latitude) {
            this.longitude = longitude;
            this.latitude = latitude;
        }
    }

    @Keep
    public static class MaterialInfo {
        public final int id;
        public final int type;
        public final int subType;
        public int sort;

        public MaterialInfo(int id, int type, int subType, int sort) {
            this.id = id;
            this.type = type;
            this.subType = subType;
            this.sort = sort;
        }

        /**
         * Copies id, type and subType from a parsed item but replaces its sort with the given
         * index.
         */
        public MaterialInfo(MaterialInfo item, int index) {
            this.id = item.id;
            this.type = item.type;
            this.subType = item.subType;
            this.sort = index;
        }
    }
}

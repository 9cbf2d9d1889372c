/*
 * Plain ObjectBox entity holding a draft's export and upload values, written column by column by
 * ExposePrivateCursor and linked to a LocalVideo through the parent ToOne. The no-argument
 * constructor stamps both times from the clock. The copy constructor duplicates the value fields,
 * while the relation and the store link start fresh.
 */
package com.bi.minivideo.opt;

import app.objectbox.store.IdentifiedEntity;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.relation.ToOne;

/**
 * The export/upload part of a video draft: output file, upload tokens and result, music and
 * cover choices used for the export. One per LocalVideo (parent).
 */
@Entity
public class ExposePrivate extends IdentifiedEntity {
    /**
     * Both times start at the creation instant, and nothing in this class updates modify later.
     */
    public long timestamp;
    public long modify;
    /**
     * Strings default to empty rather than null, so ExposePrivateCursor writes them as columns; a
     * null string would be skipped by put.
     */
    public String owner = "";
    public long resId;
    public String upCoverFileName = "";
    public String upCoverToken = "";
    public String upSrcFileName = "";
    public String upSrcToken = "";
    public String upResUrl = "";
    public String upSnapshotUrl = "";
    public long bs2UploadTime;
    public String upVideoId = "";
    public int upVideoType;
    public int upResourceType;
    public String upExtendInfo = "";
    public String upResDesc = "";
    public int upVideoGifIndex;
    public int upHashWaterMark;
    public int width;
    public int height;
    public String src = "";
    public String config = "";
    public long musicId;
    public String music = "";
    public String musicBeatConfig = "";
    /**
     * These three floats each need their own collect313311 call in the cursor, since each call has
     * a single float slot; they are videoRate, musicRate and blurVideoRatio.
     */
    public float videoRate;
    public float musicRate;
    public int musicStartTime;
    public int musicSource;
    public String backMusicPath = "";
    public String magicAudioPath = "";
    public int magicAudioStartTime;
    public int mLocalMusic;
    public String cover = "";
    public String dst = "";
    /**
     * duration and waterMarkDuration are the only doubles, and each fills the double slot of a
     * different collect313311 call.
     */
    public double duration;
    public String filter = "";
    public String filterName = "";
    public String magicSound = "";
    public String upDpi = "";
    public int upDuration;
    public int upSize;
    public String upVideoMd5 = "";
    public long exportTime;
    public String gameDetail = "";
    public String materialId = "";
    public String materialType = "";
    /**
     * Stored as an int, 1 or 0, like needSaveLocal.
     */
    public boolean highQuality;
    public String inspirations = "";
    public String blurEffectPath = "";
    public float blurVideoRatio;
    public double waterMarkDuration;
    public String waterMarkNick = "";
    public int localExport;
    public String uploadWay = "";
    public String templateId = "";
    public String materialInfo = "";
    public String locationLongitude = "";
    public String locationLatitude = "";
    public boolean needSaveLocal;
    public int miniAppCoverRotateAngle;
    public String materailInfos = "";
    public String metaJson = "";
    public String playInfoJson = "";
    public String playId = "";

    /**
     * Built with ExposePrivate_.parent, so its target id lands in the parentId column. Every
     * instance, copies included, gets its own new ToOne from this initializer.
     */
    public ToOne<LocalVideo> parent = new ToOne<>(this, ExposePrivate_.parent);

    /** Set by ObjectBox on put/get; the relations need it. */
    public transient BoxStore __boxStore;

    /**
     * timestamp and modify take the same value from one call, so a fresh entity has them equal.
     */
    public ExposePrivate() {
        timestamp = modify = System.currentTimeMillis();
    }

    /** A copy of every value field of target (not its id nor its parent), for a copied draft. */
    public ExposePrivate(ExposePrivate target) {
        timestamp = target.timestamp;
        modify = target.modify;
        owner = target.owner;
        resId = target.resId;
        upCoverFileName = target.upCoverFileName;
        upCoverToken = target.upCoverToken;
        upSrcFileName = target.upSrcFileName;
        upSrcToken = target.upSrcToken;
        upResUrl = target.upResUrl;
        upSnapshotUrl = target.upSnapshotUrl;
        bs2UploadTime = target.bs2UploadTime;
        upVideoId = target.upVideoId;
        upVideoType = target.upVideoType;
        upResourceType = target.upResourceType;
        upExtendInfo = target.upExtendInfo;
        upResDesc = target.upResDesc;
        upVideoGifIndex = target.upVideoGifIndex;
        upHashWaterMark = target.upHashWaterMark;
        width = target.width;
        height = target.height;
        src = target.src;
        config = target.config;
        musicId = target.musicId;
        music = target.music;
        musicBeatConfig = target.musicBeatConfig;
        videoRate = target.videoRate;
        musicRate = target.musicRate;
        musicStartTime = target.musicStartTime;
        musicSource = target.musicSource;
        backMusicPath = target.backMusicPath;
        magicAudioPath = target.magicAudioPath;
        magicAudioStartTime = target.magicAudioStartTime;
        mLocalMusic = target.mLocalMusic;
        cover = target.cover;
        dst = target.dst;
        duration = target.duration;
        filter = target.filter;
        filterName = target.filterName;
        magicSound = target.magicSound;
        upDpi = target.upDpi;
        upDuration = target.upDuration;
        upSize = target.upSize;
        upVideoMd5 = target.upVideoMd5;
        exportTime = target.exportTime;
        gameDetail = target.gameDetail;
        materialId = target.materialId;
        materialType = target.materialType;
        highQuality = target.highQuality;
        inspirations = target.inspirations;
        blurEffectPath = target.blurEffectPath;
        blurVideoRatio = target.blurVideoRatio;
        waterMarkDuration = target.waterMarkDuration;
        waterMarkNick = target.waterMarkNick;
        localExport = target.localExport;
        uploadWay = target.uploadWay;
        templateId = target.templateId;
        materialInfo = target.materialInfo;
        locationLongitude = target.locationLongitude;
        locationLatitude = target.locationLatitude;
        needSaveLocal = target.needSaveLocal;
        miniAppCoverRotateAngle = target.miniAppCoverRotateAngle;
        materailInfos = target.materailInfos;
        metaJson = target.metaJson;
        playInfoJson = target.playInfoJson;
        playId = target.playId;
    }
}

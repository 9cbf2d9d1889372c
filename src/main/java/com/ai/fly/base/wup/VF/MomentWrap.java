/*
 * Models one feed entry and converts it to and from JCE tags 0 to 16, one per field in declaration
 * order. The three content slots tVideo, tOperAd and tPlatAd sit at tags 4 to 6. getItemType hands
 * iWrapType to the list adapter so it can pick a layout for each entry. readFrom decodes each
 * nested struct against a static prototype created on first use and shared by all instances.
 * writeTo skips null strings and structs but always writes the int and long fields, and equals,
 * hashCode and display all walk the same seventeen fields.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceDisplayer;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.Arrays;

/**
 * One item of the moments feed: a user's video moment (iWrapType 0), an operation ad (tOperAd) or a platform ad slot (tPlatAd, iWrapType 2), with its author, the material it was made from (iType 0 template, 4 component, 5 template maker, -1 local), whether I favored it (iOperate > 0) and its counters. Tags follow the field order.
 */
public class MomentWrap extends JceStruct implements Cloneable, MultiItemEntity {

    /**
     * These are the prototypes for the five nested struct fields. Each is created on the first
     * readFrom that needs it and reused by every later read for the life of the class.
     */
    static VideoBase cache_tVideo;
    static OperAdInfo cache_tOperAd;
    static PlatAdWrap cache_tPlatAd;
    static UserBase cache_tUserInfo;
    static MaterialInfo cache_tMaterialInfo;
    public long lMomId = 0;
    /**
     * Read from tag 1 and returned unchanged by getItemType.
     */
    public int iWrapType = 0;
    public long lUid = 0;
    public String sGuid = "";
    public VideoBase tVideo = null;
    public OperAdInfo tOperAd = null;
    public PlatAdWrap tPlatAd = null;
    public String sMaterialId = "";
    public String sMaterialType = "";
    public int iCommentNum = 0;
    public int iShareNum = 0;
    public int iDownloadNum = 0;
    public int iType = 0;
    public int iOperate = 0;
    public int iFavorNum = 0;
    public UserBase tUserInfo = null;
    public MaterialInfo tMaterialInfo = null;

    public MomentWrap() {
    }

    /** The feed adapters' item type: iWrapType (0 video, 1 operation entry, 2 ad slot). */
    @Override
    public int getItemType() {
        return iWrapType;
    }

    public String className() {
        return "VF.MomentWrap";
    }

    public String fullClassName() {
        return "com.ai.fly.base.wup.VF.MomentWrap";
    }

    @Override
    public Object clone() {
        try {
            // Object.clone copies field by field, so the clone shares tVideo, tOperAd, tPlatAd,
            // tUserInfo and tMaterialInfo with the original, and a change to a nested struct
            // through either one shows in both. The class implements Cloneable, so the null return
            // is not reached.
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            return null;
        }
    }

    @Override
    public void display(StringBuilder __sb, int __level) {
        // Fields are listed in tag order, so the dump follows the wire layout.
        JceDisplayer __ds = new JceDisplayer(__sb, __level);
        __ds.display(lMomId, "lMomId");
        __ds.display(iWrapType, "iWrapType");
        __ds.display(lUid, "lUid");
        __ds.display(sGuid, "sGuid");
        __ds.display(tVideo, "tVideo");
        __ds.display(tOperAd, "tOperAd");
        __ds.display(tPlatAd, "tPlatAd");
        __ds.display(sMaterialId, "sMaterialId");
        __ds.display(sMaterialType, "sMaterialType");
        __ds.display(iCommentNum, "iCommentNum");
        __ds.display(iShareNum, "iShareNum");
        __ds.display(iDownloadNum, "iDownloadNum");
        __ds.display(iType, "iType");
        __ds.display(iOperate, "iOperate");
        __ds.display(iFavorNum, "iFavorNum");
        __ds.display(tUserInfo, "tUserInfo");
        __ds.display(tMaterialInfo, "tMaterialInfo");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MomentWrap that = (MomentWrap) o;
        // All seventeen fields count, counters included. So two copies of the same moment stop
        // being equal once, for example, iFavorNum or iOperate changes on one of them.
        return JceUtil.equals(this.lMomId, that.lMomId)
                && JceUtil.equals(this.iWrapType, that.iWrapType)
                && JceUtil.equals(this.lUid, that.lUid)
                && JceUtil.equals(this.sGuid, that.sGuid)
                && JceUtil.equals(this.tVideo, that.tVideo)
                && JceUtil.equals(this.tOperAd, that.tOperAd)
                && JceUtil.equals(this.tPlatAd, that.tPlatAd)
                && JceUtil.equals(this.sMaterialId, that.sMaterialId)
                && JceUtil.equals(this.sMaterialType, that.sMaterialType)
                && JceUtil.equals(this.iCommentNum, that.iCommentNum)
                && JceUtil.equals(this.iShareNum, that.iShareNum)
                && JceUtil.equals(this.iDownloadNum, that.iDownloadNum)
                && JceUtil.equals(this.iType, that.iType)
                && JceUtil.equals(this.iOperate, that.iOperate)
                && JceUtil.equals(this.iFavorNum, that.iFavorNum)
                && JceUtil.equals(this.tUserInfo, that.tUserInfo)
                && JceUtil.equals(this.tMaterialInfo, that.tMaterialInfo);
    }

    @Override
    public int hashCode() {
        // The seventeen field hashes fold left to right with the factor 31, so the hash changes
        // when any counter changes. A MomentWrap held in a hash-based set or map must not be
        // changed while it is stored there.
        return Arrays.hashCode(new int[]{JceUtil.hashCode(lMomId), JceUtil.hashCode(iWrapType), JceUtil.hashCode(lUid), JceUtil.hashCode(sGuid), JceUtil.hashCode(tVideo), JceUtil.hashCode(tOperAd), JceUtil.hashCode(tPlatAd), JceUtil.hashCode(sMaterialId), JceUtil.hashCode(sMaterialType), JceUtil.hashCode(iCommentNum), JceUtil.hashCode(iShareNum), JceUtil.hashCode(iDownloadNum), JceUtil.hashCode(iType), JceUtil.hashCode(iOperate), JceUtil.hashCode(iFavorNum), JceUtil.hashCode(tUserInfo), JceUtil.hashCode(tMaterialInfo)});
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Primitive reads pass the current value in, so a missing tag keeps the field's present
        // value, which is 0 on a new instance.
        this.lMomId = (long) _is.read(this.lMomId, 0, false);
        this.iWrapType = (int) _is.read(this.iWrapType, 1, false);
        this.lUid = (long) _is.read(this.lUid, 2, false);
        this.sGuid = _is.readString(3, false);
        // Each nested struct is read against its static prototype, created the first time it is
        // needed, so one instance of each type serves every MomentWrap read.
        if (cache_tVideo == null) {
            cache_tVideo = new VideoBase();
        }
        this.tVideo = (VideoBase) _is.read(cache_tVideo, 4, false);
        if (cache_tOperAd == null) {
            cache_tOperAd = new OperAdInfo();
        }
        this.tOperAd = (OperAdInfo) _is.read(cache_tOperAd, 5, false);
        if (cache_tPlatAd == null) {
            cache_tPlatAd = new PlatAdWrap();
        }
        this.tPlatAd = (PlatAdWrap) _is.read(cache_tPlatAd, 6, false);
        // Tags 7 and 8 are the material id and type strings, both read as optional.
        this.sMaterialId = _is.readString(7, false);
        this.sMaterialType = _is.readString(8, false);
        this.iCommentNum = (int) _is.read(this.iCommentNum, 9, false);
        this.iShareNum = (int) _is.read(this.iShareNum, 10, false);
        this.iDownloadNum = (int) _is.read(this.iDownloadNum, 11, false);
        this.iType = (int) _is.read(this.iType, 12, false);
        this.iOperate = (int) _is.read(this.iOperate, 13, false);
        this.iFavorNum = (int) _is.read(this.iFavorNum, 14, false);
        if (cache_tUserInfo == null) {
            cache_tUserInfo = new UserBase();
        }
        // Author and material follow the counters as tags 15 and 16, the last two tags.
        this.tUserInfo = (UserBase) _is.read(cache_tUserInfo, 15, false);
        if (cache_tMaterialInfo == null) {
            cache_tMaterialInfo = new MaterialInfo();
        }
        this.tMaterialInfo = (MaterialInfo) _is.read(cache_tMaterialInfo, 16, false);
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // The writes mirror readFrom tag for tag, so renumbering one side breaks decoding on the
        // other.
        _os.write(this.lMomId, 0);
        _os.write(this.iWrapType, 1);
        _os.write(this.lUid, 2);
        // Null strings and structs are skipped, which leaves gaps in the tag sequence. readFrom
        // accepts the gaps because every read is optional.
        if (null != this.sGuid) {
            _os.write(this.sGuid, 3);
        }
        if (null != this.tVideo) {
            _os.write(this.tVideo, 4);
        }
        if (null != this.tOperAd) {
            _os.write(this.tOperAd, 5);
        }
        if (null != this.tPlatAd) {
            _os.write(this.tPlatAd, 6);
        }
        if (null != this.sMaterialId) {
            _os.write(this.sMaterialId, 7);
        }
        if (null != this.sMaterialType) {
            _os.write(this.sMaterialType, 8);
        }
        // The six ints at tags 9 to 14 are always written, so a 0 still goes on the wire.
        _os.write(this.iCommentNum, 9);
        _os.write(this.iShareNum, 10);
        _os.write(this.iDownloadNum, 11);
        _os.write(this.iType, 12);
        _os.write(this.iOperate, 13);
        _os.write(this.iFavorNum, 14);
        if (null != this.tUserInfo) {
            _os.write(this.tUserInfo, 15);
        }
        if (null != this.tMaterialInfo) {
            _os.write(this.tMaterialInfo, 16);
        }
    }
}

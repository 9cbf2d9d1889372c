/*
 * Carries a request to publish a moment and serialises it as seven JCE tags, 0 to 6, with writeTo
 * and readFrom using the same numbering so a message written by one is read back field for field
 * by the other. Strings and nested structs are written only when non-null, while the two ints
 * always go out. The three static cache fields are lazily created prototype instances, shared by
 * every PostMomentReq, that readFrom hands to the stream to tell it which struct type each nested
 * tag holds.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.Arrays;

/**
 * WUP (JCE) struct: Posts a moment: material, type, upload source, the uploaded video, its music and material info. Fields are written in tag order 0..6.
 */
public class PostMomentReq extends JceStruct implements Cloneable {
    /**
     * Static, so each prototype is created once for the whole class on the first readFrom and
     * reused by every later decode.
     */
    static VideoBase cache_tVideo;
    static MusicInfo cache_tMusic;
    static MaterialInfo cache_tMaterialInfo;

    public String sMaterialId = "";
    public String sMaterialType = "";
    public int iType = 0;
    public int iUploadSrc = 0;
    public VideoBase tVideo = null;
    public MusicInfo tMusic = null;
    public MaterialInfo tMaterialInfo = null;

    public PostMomentReq() {
    }

    public String className() {
        return "VF.PostMomentReq";
    }

    public String fullClassName() {
        return "com.ai.fly.base.wup.VF.PostMomentReq";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != this.sMaterialId) {
            _os.write(this.sMaterialId, 0);
        }
        if (null != this.sMaterialType) {
            _os.write(this.sMaterialType, 1);
        }
        // Primitives have no null state, so tags 2 and 3 are always present on the wire; a decode
        // that finds them missing keeps the defaults of 0.
        _os.write(this.iType, 2);
        _os.write(this.iUploadSrc, 3);
        if (null != this.tVideo) {
            _os.write(this.tVideo, 4);
        }
        if (null != this.tMusic) {
            _os.write(this.tMusic, 5);
        }
        if (null != this.tMaterialInfo) {
            _os.write(this.tMaterialInfo, 6);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.sMaterialId = _is.readString(0, false);
        this.sMaterialType = _is.readString(1, false);
        // The current field value is passed as the default, so an absent tag leaves iType
        // unchanged, which is 0 on a fresh object.
        this.iType = _is.read(this.iType, 2, false);
        this.iUploadSrc = _is.read(this.iUploadSrc, 3, false);
        // The prototype is created only while still null, so after the first call these checks
        // allocate nothing and every decode reuses the same template.
        if (cache_tVideo == null) {
            cache_tVideo = new VideoBase();
        }
        this.tVideo = (VideoBase) _is.read(cache_tVideo, 4, false);
        if (cache_tMusic == null) {
            cache_tMusic = new MusicInfo();
        }
        this.tMusic = (MusicInfo) _is.read(cache_tMusic, 5, false);
        if (cache_tMaterialInfo == null) {
            cache_tMaterialInfo = new MaterialInfo();
        }
        this.tMaterialInfo = (MaterialInfo) _is.read(cache_tMaterialInfo, 6, false);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PostMomentReq that = (PostMomentReq) o;
        return JceUtil.equals(this.sMaterialId, that.sMaterialId)
                && JceUtil.equals(this.sMaterialType, that.sMaterialType)
                && JceUtil.equals(this.iType, that.iType)
                && JceUtil.equals(this.iUploadSrc, that.iUploadSrc)
                && JceUtil.equals(this.tVideo, that.tVideo)
                && JceUtil.equals(this.tMusic, that.tMusic)
                && JceUtil.equals(this.tMaterialInfo, that.tMaterialInfo);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new int[]{JceUtil.hashCode(sMaterialId), JceUtil.hashCode(sMaterialType), JceUtil.hashCode(iType), JceUtil.hashCode(iUploadSrc), JceUtil.hashCode(tVideo), JceUtil.hashCode(tMusic), JceUtil.hashCode(tMaterialInfo)});
    }
}

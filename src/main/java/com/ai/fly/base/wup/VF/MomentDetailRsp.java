/*
 * Wraps one MomentWrap at tag 0. writeTo omits a null moment. readFrom reads the tag as optional,
 * passing a static MomentWrap created on the first read as the struct to decode. equals and
 * hashCode rest on that single field.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.Arrays;

/**
 * WUP (JCE) struct: One moment. Fields are written in tag order 0..0.
 */
public class MomentDetailRsp extends JceStruct implements Cloneable {
    /**
     * Shared by every MomentDetailRsp read and passed to the stream as the struct to read at tag
     * 0.
     */
    static MomentWrap cache_tMomWrap;

    public MomentWrap tMomWrap = null;

    public MomentDetailRsp() {
    }

    public String className() {
        return "VF.MomentDetailRsp";
    }

    public String fullClassName() {
        return "com.ai.fly.base.wup.VF.MomentDetailRsp";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // A null moment writes nothing, so the encoded struct carries no tag 0.
        if (null != this.tMomWrap) {
            _os.write(this.tMomWrap, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        if (cache_tMomWrap == null) {
            cache_tMomWrap = new MomentWrap();
        }
        this.tMomWrap = (MomentWrap) _is.read(cache_tMomWrap, 0, false);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MomentDetailRsp that = (MomentDetailRsp) o;
        return JceUtil.equals(this.tMomWrap, that.tMomWrap);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new int[]{JceUtil.hashCode(tMomWrap)});
    }
}

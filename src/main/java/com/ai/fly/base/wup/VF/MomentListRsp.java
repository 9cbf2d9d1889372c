/*
 * Decodes one page of moments together with the cursor for the next page: lNextId at tag 0 and the
 * MomentWrap list at tag 1. The list is skipped on write when null. On read, a static one-element
 * list tells the stream which element type to decode, since the list's generic type is erased.
 * That list is built the first time and shared by all instances. equals and hashCode cover both
 * fields.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * WUP (JCE) struct: One page of moments and the id the next page starts from. Fields are written in tag order 0..1.
 */
public class MomentListRsp extends JceStruct implements Cloneable {
    static ArrayList<MomentWrap> cache_vMomWrap;

    public long lNextId = 0;
    public ArrayList<MomentWrap> vMomWrap = null;

    public MomentListRsp() {
    }

    public String className() {
        return "VF.MomentListRsp";
    }

    public String fullClassName() {
        return "com.ai.fly.base.wup.VF.MomentListRsp";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // The cursor is a primitive, so it is always written, even when 0.
        _os.write(this.lNextId, 0);
        if (null != this.vMomWrap) {
            _os.write(this.vMomWrap, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.lNextId = _is.read(this.lNextId, 0, false);
        // The single MomentWrap added here only serves to name the element type for the list read.
        if (cache_vMomWrap == null) {
            cache_vMomWrap = new ArrayList<MomentWrap>();
            cache_vMomWrap.add(new MomentWrap());
        }
        this.vMomWrap = (ArrayList<MomentWrap>) _is.read(cache_vMomWrap, 1, false);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MomentListRsp that = (MomentListRsp) o;
        return JceUtil.equals(this.lNextId, that.lNextId)
                && JceUtil.equals(this.vMomWrap, that.vMomWrap);
    }

    @Override
    public int hashCode() {
        // For field hashes h0 and h1 this gives 31*(31+h0)+h1.
        return Arrays.hashCode(new int[]{JceUtil.hashCode(lNextId), JceUtil.hashCode(vMomWrap)});
    }
}

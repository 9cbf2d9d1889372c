/*
 * Decodes one page of a category's moments: the next-page cursor at tag 0, title and description
 * strings at tags 1 and 2, and the MomentWrap list at tag 3. Null strings and a null list are left
 * out on write. readFrom shares one static prototype list across all reads of this class, because
 * an ArrayList's element type can't be seen at runtime. equals and hashCode compare all four
 * fields in tag order.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * WUP (JCE) struct: One page of a category's moments, with the category title and description. Fields are written in tag order 0..3.
 */
public class MomListByCateRsp extends JceStruct implements Cloneable {
    /**
     * The prototype list gets one MomentWrap on the first readFrom and is reused by every later
     * read of this class.
     */
    static ArrayList<MomentWrap> cache_vMomWrap;

    public long lNextId = 0;
    public String sTitle = "";
    public String sDesc = "";
    public ArrayList<MomentWrap> vMomWrap = null;

    public MomListByCateRsp() {
    }

    public String className() {
        return "VF.MomListByCateRsp";
    }

    public String fullClassName() {
        return "com.ai.fly.base.wup.VF.MomListByCateRsp";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.lNextId, 0);
        // Title and description are skipped when null, so tags 1 and 2 may be absent on the wire.
        if (null != this.sTitle) {
            _os.write(this.sTitle, 1);
        }
        if (null != this.sDesc) {
            _os.write(this.sDesc, 2);
        }
        if (null != this.vMomWrap) {
            _os.write(this.vMomWrap, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.lNextId = _is.read(this.lNextId, 0, false);
        this.sTitle = _is.readString(1, false);
        this.sDesc = _is.readString(2, false);
        // The null check runs on every read, but the list is built only once.
        if (cache_vMomWrap == null) {
            cache_vMomWrap = new ArrayList<MomentWrap>();
            cache_vMomWrap.add(new MomentWrap());
        }
        // Tag 3 is read last, after the strings, matching the order in writeTo.
        this.vMomWrap = (ArrayList<MomentWrap>) _is.read(cache_vMomWrap, 3, false);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MomListByCateRsp that = (MomListByCateRsp) o;
        return JceUtil.equals(this.lNextId, that.lNextId)
                && JceUtil.equals(this.sTitle, that.sTitle)
                && JceUtil.equals(this.sDesc, that.sDesc)
                && JceUtil.equals(this.vMomWrap, that.vMomWrap);
    }

    @Override
    public int hashCode() {
        // The four field hashes fold left to right as 31*(31*(31*(31+h0)+h1)+h2)+h3.
        return Arrays.hashCode(new int[]{JceUtil.hashCode(lNextId), JceUtil.hashCode(sTitle), JceUtil.hashCode(sDesc), JceUtil.hashCode(vMomWrap)});
    }
}

/*
 * Carries a request for a page of favoured moments over JCE: writeTo puts lNextId at tag 0 and
 * lExId at tag 1, and readFrom reads the same tags back. The two methods must keep the same tag
 * numbers. equals and hashCode cover both fields.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.Arrays;

/**
 * WUP (JCE) struct: Request for one page of a user's favoured moments (user id in lExId), from lNextId. Fields are written in tag order 0..1.
 */
public class FavorMomentListReq extends JceStruct implements Cloneable {
    /**
     * Being a primitive, it is always written, so an unset cursor goes out as 0 rather than being
     * left off.
     */
    public long lNextId = 0;
    public long lExId = 0;

    public FavorMomentListReq() {
    }

    public String className() {
        return "VF.FavorMomentListReq";
    }

    public String fullClassName() {
        return "com.ai.fly.base.wup.VF.FavorMomentListReq";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.lNextId, 0);
        _os.write(this.lExId, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Both reads are optional. The current field value is passed in and kept when its tag is
        // absent, so a new instance reads a missing tag as 0.
        this.lNextId = _is.read(this.lNextId, 0, false);
        this.lExId = _is.read(this.lExId, 1, false);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FavorMomentListReq that = (FavorMomentListReq) o;
        return JceUtil.equals(this.lNextId, that.lNextId)
                && JceUtil.equals(this.lExId, that.lExId);
    }

    @Override
    public int hashCode() {
        // Order matters here: for field hashes h0 and h1, Arrays.hashCode gives 31*(31+h0)+h1.
        return Arrays.hashCode(new int[]{JceUtil.hashCode(lNextId), JceUtil.hashCode(lExId)});
    }
}

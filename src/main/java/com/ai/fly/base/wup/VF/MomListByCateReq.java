/*
 * Asks for one page of a category's moments. writeTo sends iCate at tag 0 and the cursor lNextId
 * at tag 1, both always written because they are primitives. readFrom reads them back from the
 * same tags. equals and hashCode cover both fields.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.Arrays;

/**
 * WUP (JCE) struct: Request for one page of moments of category iCate, from lNextId. Fields are written in tag order 0..1.
 */
public class MomListByCateReq extends JceStruct implements Cloneable {
    public int iCate = 0;
    public long lNextId = 0;

    public MomListByCateReq() {
    }

    public String className() {
        return "VF.MomListByCateReq";
    }

    public String fullClassName() {
        return "com.ai.fly.base.wup.VF.MomListByCateReq";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // The tag order must match readFrom, or the category would be read back as the cursor.
        _os.write(this.iCate, 0);
        _os.write(this.lNextId, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // A missing tag keeps the current value, which is 0 on a new instance.
        this.iCate = _is.read(this.iCate, 0, false);
        this.lNextId = _is.read(this.lNextId, 1, false);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MomListByCateReq that = (MomListByCateReq) o;
        return JceUtil.equals(this.iCate, that.iCate)
                && JceUtil.equals(this.lNextId, that.lNextId);
    }

    @Override
    public int hashCode() {
        // For field hashes h0 and h1 the result is 31*(31+h0)+h1.
        return Arrays.hashCode(new int[]{JceUtil.hashCode(iCate), JceUtil.hashCode(lNextId)});
    }
}

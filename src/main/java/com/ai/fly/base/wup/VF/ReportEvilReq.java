/*
 * Encodes an abuse report as four primitive tags, 0 and 1 for the two long ids and 2 and 3 for the
 * int reason and type, and decodes them in the same order. Because no field can be null, writeTo
 * always emits all four tags, while readFrom keeps each field's prior value when its tag is
 * missing. equals and hashCode cover the same four fields in the same order.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;
import java.util.Arrays;

/**
 * WUP (JCE) struct: A report of abusive content: the reported item lId (a moment), the reporter lExId, the reason code and where it was reported from (iType). Fields are written in tag order 0..3.
 */
public class ReportEvilReq extends JceStruct implements Cloneable {
    public long lId = 0;
    public long lExId = 0;
    public int iReason = 0;
    public int iType = 0;

    public ReportEvilReq() {
    }

    public String className() {
        return "VF.ReportEvilReq";
    }

    public String fullClassName() {
        return "com.ai.fly.base.wup.VF.ReportEvilReq";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.lId, 0);
        _os.write(this.lExId, 1);
        _os.write(this.iReason, 2);
        _os.write(this.iType, 3);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // Tags must match writeTo one for one; swapping the tags of lId and lExId here would
        // silently exchange the two ids, because both are longs.
        this.lId = (long) _is.read(this.lId, 0, false);
        this.lExId = (long) _is.read(this.lExId, 1, false);
        this.iReason = (int) _is.read(this.iReason, 2, false);
        this.iType = (int) _is.read(this.iType, 3, false);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ReportEvilReq that = (ReportEvilReq) o;
        return JceUtil.equals(this.lId, that.lId)
                && JceUtil.equals(this.lExId, that.lExId)
                && JceUtil.equals(this.iReason, that.iReason)
                && JceUtil.equals(this.iType, that.iType);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new int[]{JceUtil.hashCode(lId), JceUtil.hashCode(lExId), JceUtil.hashCode(iReason), JceUtil.hashCode(iType)});
    }
}

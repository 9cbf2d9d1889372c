/*
 * Holds a push status report as a JCE struct with four tagged fields: user id at tag 0, message id
 * at 1, status type at 2, platform at 3. Reading, writing, equality, hashing and display all cover
 * these same fields.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceDisplayer;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.Arrays;

public class PushStatusReq extends JceStruct implements Cloneable {

    public static int cache_eType;
    public UserId tId;
    public long lMessageId;
    public int eType;
    public int iPlatform;

    /**
     * Leaves tId null and every number 0; ReportServiceImpl then sets the other three fields
     * directly.
     */
    public PushStatusReq() {
        this.tId = null;
        this.lMessageId = 0;
        this.eType = 0;
        this.iPlatform = 0;
    }

    public PushStatusReq(UserId tId, long lMessageId, int eType, int iPlatform) {
        this.tId = tId;
        this.lMessageId = lMessageId;
        this.eType = eType;
        this.iPlatform = iPlatform;
    }

    public String className() {
        return "VF.PushStatusReq";
    }


    public String fullClassName() {
        return "com.ai.fly.base.wup.VF.PushStatusReq";
    }

    /**
     * Delegates to super.clone; if that throws CloneNotSupportedException the exception is
     * swallowed and null is returned.
     */
    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException ex) {
        }
        return o;
    }


    @Override
    public void display(StringBuilder __sb, int __level) {
        JceDisplayer __ds = new JceDisplayer(__sb, __level);
        __ds.display(tId, "tId");
        __ds.display(lMessageId, "lMessageId");
        __ds.display(eType, "eType");
        __ds.display(iPlatform, "iPlatform");
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so a subclass instance never equals a
        // PushStatusReq.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PushStatusReq that = (PushStatusReq) o;

        return JceUtil.equals(this.tId, that.tId)
                && JceUtil.equals(this.lMessageId, that.lMessageId)
                && JceUtil.equals(this.eType, that.eType)
                && JceUtil.equals(this.iPlatform, that.iPlatform);
    }


    /**
     * Hashes the same four fields equals compares, combined in order through Arrays.hashCode, so
     * equal structs give equal hashes.
     */
    @Override
    public int hashCode() {
        int[] __m = new int[]{JceUtil.hashCode(tId), JceUtil.hashCode(lMessageId),
                JceUtil.hashCode(eType), JceUtil.hashCode(iPlatform)};
        return Arrays.hashCode(__m);
    }



    @Override
    public void readFrom(JceInputStream _is) {
        // The static cache_tId is created on the first read and reused by every later read as the
        // UserId template for tag 0.
        if (cache_tId == null) {
            cache_tId = new UserId();
        }
        this.tId = (UserId) _is.read(cache_tId, 0, false);
        // Each tag is optional; the current field value is passed as the value to keep when the
        // tag is absent.
        this.lMessageId = (long) _is.read(this.lMessageId, 1, false);
        this.eType = (int) _is.read(this.eType, 2, false);
        this.iPlatform = (int) _is.read(this.iPlatform, 3, false);
    }


    @Override
    public void writeTo(JceOutputStream _os) {
        // A null tId is skipped rather than written, so tag 0 is simply absent; the numeric tags
        // are always written.
        if (null != this.tId) {
            _os.write(this.tId, 0);
        }
        _os.write(this.lMessageId, 1);
        _os.write(this.eType, 2);
        _os.write(this.iPlatform, 3);
    }

    public static UserId cache_tId;
}

package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.Arrays;

/**
 * WUP (JCE) struct: Request for one page of moments of a type (2 = home feed), from lNextId, for the user or extra id lExtId;
 * tId is the caller's user id (the WUP client fills it; its sLang the feed's language). Fields are written in tag order 0..3.
 */
public class MomentListReq extends JceStruct implements Cloneable {
    public int iType = 0;
    public long lNextId = 0;
    public long lExtId = 0;
    public UserId tId = null;

    public MomentListReq() {
    }

    public String className() {
        return "VF.MomentListReq";
    }

    public String fullClassName() {
        return "com.ai.fly.base.wup.VF.MomentListReq";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.iType, 0);
        _os.write(this.lNextId, 1);
        _os.write(this.lExtId, 2);
        if (null != this.tId) {
            _os.write(this.tId, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.iType = _is.read(this.iType, 0, false);
        this.lNextId = _is.read(this.lNextId, 1, false);
        this.lExtId = _is.read(this.lExtId, 2, false);
        this.tId = (UserId) _is.read(new UserId(), 3, false);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MomentListReq that = (MomentListReq) o;
        return JceUtil.equals(this.iType, that.iType)
                && JceUtil.equals(this.lNextId, that.lNextId)
                && JceUtil.equals(this.lExtId, that.lExtId)
                && JceUtil.equals(this.tId, that.tId);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new int[]{JceUtil.hashCode(iType), JceUtil.hashCode(lNextId), JceUtil.hashCode(lExtId), JceUtil.hashCode(tId)});
    }
}

/*
 * Asks for one moment by id. lMomId is always written at tag 0 and read back from the same tag,
 * and equals and hashCode use only that field.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.Arrays;

/**
 * WUP (JCE) struct: Request for one moment by id. Fields are written in tag order 0..0.
 */
public class MomentDetailReq extends JceStruct implements Cloneable {
    public long lMomId = 0;

    public MomentDetailReq() {
    }

    public String className() {
        return "VF.MomentDetailReq";
    }

    public String fullClassName() {
        return "com.ai.fly.base.wup.VF.MomentDetailReq";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.lMomId, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // An absent tag 0 leaves lMomId at its current value, which is 0 on a new instance.
        this.lMomId = _is.read(this.lMomId, 0, false);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MomentDetailReq that = (MomentDetailReq) o;
        return JceUtil.equals(this.lMomId, that.lMomId);
    }

    @Override
    public int hashCode() {
        // With one field, Arrays.hashCode gives 31+h, where h is the id's JceUtil hash.
        return Arrays.hashCode(new int[]{JceUtil.hashCode(lMomId)});
    }
}

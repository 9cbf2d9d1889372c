/*
 * Encodes the two ids of a comment deletion as long tags 0 and 1 and decodes them in the same
 * order. Both fields are primitives, so writeTo always emits both tags, and equals and hashCode
 * compare and combine exactly the two ids.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;
import java.util.Arrays;

/**
 * WUP (JCE) struct: Request to delete comment lCommId of moment lMomId. Fields are written in tag order 0..1.
 */
public class RemoveCommentReq extends JceStruct implements Cloneable {
    public long lMomId = 0;
    public long lCommId = 0;

    public RemoveCommentReq() {
    }

    public String className() {
        return "VF.RemoveCommentReq";
    }

    public String fullClassName() {
        return "com.ai.fly.base.wup.VF.RemoveCommentReq";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.lMomId, 0);
        _os.write(this.lCommId, 1);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // Each read gets the field's current value as its default and the last argument marks the
        // tag optional, so a missing tag keeps 0 on a new object instead of throwing.
        this.lMomId = (long) _is.read(this.lMomId, 0, false);
        this.lCommId = (long) _is.read(this.lCommId, 1, false);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RemoveCommentReq that = (RemoveCommentReq) o;
        return JceUtil.equals(this.lMomId, that.lMomId)
                && JceUtil.equals(this.lCommId, that.lCommId);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new int[]{JceUtil.hashCode(lMomId), JceUtil.hashCode(lCommId)});
    }
}

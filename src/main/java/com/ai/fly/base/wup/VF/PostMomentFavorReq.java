/*
 * A moment id on tag 0 and an operation code on tag 1, both always written and read back in tag
 * order; equals and hashCode use both.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.Arrays;

/**
 * WUP (JCE) struct: Favours (iOp 1) or unfavours (iOp 2) a moment. Fields are written in tag order 0..1.
 */
public class PostMomentFavorReq extends JceStruct implements Cloneable {
    public long lMomId = 0;
    /**
     * Defaults to 0, which is neither of the two operation codes named above, so a new instance
     * sends 0 unless iOp is set.
     */
    public int iOp = 0;

    public PostMomentFavorReq() {
    }

    public String className() {
        return "VF.PostMomentFavorReq";
    }

    public String fullClassName() {
        return "com.ai.fly.base.wup.VF.PostMomentFavorReq";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.lMomId, 0);
        _os.write(this.iOp, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Each read falls back to the current field value when its tag is absent.
        this.lMomId = _is.read(this.lMomId, 0, false);
        this.iOp = _is.read(this.iOp, 1, false);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PostMomentFavorReq that = (PostMomentFavorReq) o;
        return JceUtil.equals(this.lMomId, that.lMomId)
                && JceUtil.equals(this.iOp, that.iOp);
    }

    @Override
    public int hashCode() {
        // For field hashes a and b, Arrays.hashCode yields 31*(31+a)+b.
        return Arrays.hashCode(new int[]{JceUtil.hashCode(lMomId), JceUtil.hashCode(iOp)});
    }
}

/*
 * Holds one long on JCE tag 0; it is written and read on that tag and is the only field that
 * equals and hashCode use.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;
import java.util.Arrays;

/**
 * WUP (JCE) struct: Answer to a posted comment: the new comment's id. Fields are written in tag order 0..0.
 */
public class PostCommentRsp extends JceStruct implements Cloneable {
    public long lCommId = 0;

    public PostCommentRsp() {
    }

    public String className() {
        return "VF.PostCommentRsp";
    }

    public String fullClassName() {
        return "com.ai.fly.base.wup.VF.PostCommentRsp";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // The id is always written, including when it is 0.
        _os.write(this.lCommId, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // If tag 0 is missing, the read returns the current lCommId, so a new instance stays at 0.
        this.lCommId = (long) _is.read(this.lCommId, 0, false);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PostCommentRsp that = (PostCommentRsp) o;
        return JceUtil.equals(this.lCommId, that.lCommId);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode of one element gives 31 plus the JceUtil hash of lCommId.
        return Arrays.hashCode(new int[]{JceUtil.hashCode(lCommId)});
    }
}

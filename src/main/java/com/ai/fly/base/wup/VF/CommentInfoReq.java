/*
 * Serialises a comment-page request in JCE tagged form. writeTo writes the moment id under tag 0
 * and the cursor under tag 1. readFrom reads them back, using the current field values as defaults
 * when a tag is absent, and equals and hashCode compare both values.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;
import java.util.Arrays;

/**
 * WUP (JCE) struct: Request for one page of a moment's comments, starting at comment id lNextId (0: first page). Fields are written in tag order 0..1.
 */
public class CommentInfoReq extends JceStruct implements Cloneable {
    public long lMomId = 0;
    public long lNextId = 0;

    public CommentInfoReq() {
    }

    public String className() {
        return "VF.CommentInfoReq";
    }

    public String fullClassName() {
        return "com.ai.fly.base.wup.VF.CommentInfoReq";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.lMomId, 0);
        _os.write(this.lNextId, 1);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // The false argument makes each tag optional; when the tag is missing, the field's current
        // value is returned as the default.
        this.lMomId = (long) _is.read(this.lMomId, 0, false);
        this.lNextId = (long) _is.read(this.lNextId, 1, false);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CommentInfoReq that = (CommentInfoReq) o;
        return JceUtil.equals(this.lMomId, that.lMomId)
                && JceUtil.equals(this.lNextId, that.lNextId);
    }

    @Override
    public int hashCode() {
        // Folds the two per-field JceUtil hashes through Arrays.hashCode, covering exactly the
        // fields that equals compares.
        return Arrays.hashCode(new int[]{JceUtil.hashCode(lMomId), JceUtil.hashCode(lNextId)});
    }
}

/*
 * Carries a comment post on JCE tags 0 to 3: a moment id, the text, a parent comment id and a
 * reply-to user id. The fields are written and read in that order, and equals and hashCode compare
 * all four.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;
import java.util.Arrays;

/**
 * WUP (JCE) struct: A new comment on a moment, or a reply to comment lParentCommId by user lReplyToUid. Fields are written in tag order 0..3.
 */
public class PostCommentReq extends JceStruct implements Cloneable {
    public long lMomId = 0;
    public String sContent = "";
    /**
     * Parent and reply ids default to 0; all three long fields are always written, so 0 reaches
     * the peer as an explicit value.
     */
    public long lParentCommId = 0;
    public long lReplyToUid = 0;

    public PostCommentReq() {
    }

    public String className() {
        return "VF.PostCommentReq";
    }

    public String fullClassName() {
        return "com.ai.fly.base.wup.VF.PostCommentReq";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.lMomId, 0);
        // Only the text is optional on the wire, since a null sContent drops tag 1.
        if (null != this.sContent) {
            _os.write(this.sContent, 1);
        }
        _os.write(this.lParentCommId, 2);
        _os.write(this.lReplyToUid, 3);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // Each long read falls back to the field's current value when its tag is missing.
        this.lMomId = (long) _is.read(this.lMomId, 0, false);
        this.sContent = _is.readString(1, false);
        this.lParentCommId = (long) _is.read(this.lParentCommId, 2, false);
        this.lReplyToUid = (long) _is.read(this.lReplyToUid, 3, false);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PostCommentReq that = (PostCommentReq) o;
        return JceUtil.equals(this.lMomId, that.lMomId)
                && JceUtil.equals(this.sContent, that.sContent)
                && JceUtil.equals(this.lParentCommId, that.lParentCommId)
                && JceUtil.equals(this.lReplyToUid, that.lReplyToUid);
    }

    @Override
    public int hashCode() {
        // The four field hashes are combined through Arrays.hashCode in tag order.
        return Arrays.hashCode(new int[]{JceUtil.hashCode(lMomId), JceUtil.hashCode(sContent), JceUtil.hashCode(lParentCommId), JceUtil.hashCode(lReplyToUid)});
    }
}

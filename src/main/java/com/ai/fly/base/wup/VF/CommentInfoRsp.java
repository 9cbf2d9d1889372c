/*
 * Carries one page of comments in JCE form, with lNextId under tag 0 and the CommentWrap list
 * under tag 1. readFrom decodes the list against a shared prototype list. equals and hashCode
 * cover both fields.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * WUP (JCE) struct: One page of comments, newest first, and the id the next page starts from (-1: no more). Fields are written in tag order 0..1.
 */
public class CommentInfoRsp extends JceStruct implements Cloneable {
    /**
     * A prototype list shared by all instances; its single empty CommentWrap tells the JCE reader
     * which element type to build for tag 1.
     */
    static ArrayList<CommentWrap> cache_vComment;
    public long lNextId = 0;
    public ArrayList<CommentWrap> vComment = null;

    public CommentInfoRsp() {
    }

    public String className() {
        return "VF.CommentInfoRsp";
    }

    public String fullClassName() {
        return "com.ai.fly.base.wup.VF.CommentInfoRsp";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.lNextId, 0);
        // A null list is skipped rather than written, which leaves tag 1 out of the output.
        if (null != this.vComment) {
            _os.write(this.vComment, 1);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        this.lNextId = (long) _is.read(this.lNextId, 0, false);
        // Built lazily on the first decode and reused by every later one.
        if (cache_vComment == null) {
            cache_vComment = new ArrayList<CommentWrap>();
            cache_vComment.add(new CommentWrap());
        }
        this.vComment = (ArrayList<CommentWrap>) _is.read(cache_vComment, 1, false);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CommentInfoRsp that = (CommentInfoRsp) o;
        return JceUtil.equals(this.lNextId, that.lNextId)
                && JceUtil.equals(this.vComment, that.vComment);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new int[]{JceUtil.hashCode(lNextId), JceUtil.hashCode(vComment)});
    }
}

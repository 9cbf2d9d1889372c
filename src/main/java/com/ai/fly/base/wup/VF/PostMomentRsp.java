/*
 * Wraps the server's answer to a post: the published moment under tag 0 and a message under tag 1,
 * encoded by writeTo and decoded by readFrom with matching tags. readFrom lazily fills a
 * class-wide MomentWrap prototype that serves as the type template for the nested struct, and
 * equals and hashCode both cover the same two fields.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.Arrays;

/**
 * WUP (JCE) struct: The posted moment, or a message (sMsg) telling why it was refused. Fields are written in tag order 0..1.
 */
public class PostMomentRsp extends JceStruct implements Cloneable {
    static MomentWrap cache_tMomWrap;

    public MomentWrap tMomWrap = null;
    public String sMsg = "";

    public PostMomentRsp() {
    }

    public String className() {
        return "VF.PostMomentRsp";
    }

    public String fullClassName() {
        return "com.ai.fly.base.wup.VF.PostMomentRsp";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // A null moment is left off the wire entirely, so a reply carrying only sMsg can still be
        // written.
        if (null != this.tMomWrap) {
            _os.write(this.tMomWrap, 0);
        }
        if (null != this.sMsg) {
            _os.write(this.sMsg, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        if (cache_tMomWrap == null) {
            cache_tMomWrap = new MomentWrap();
        }
        this.tMomWrap = (MomentWrap) _is.read(cache_tMomWrap, 0, false);
        this.sMsg = _is.readString(1, false);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PostMomentRsp that = (PostMomentRsp) o;
        return JceUtil.equals(this.tMomWrap, that.tMomWrap)
                && JceUtil.equals(this.sMsg, that.sMsg);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new int[]{JceUtil.hashCode(tMomWrap), JceUtil.hashCode(sMsg)});
    }
}

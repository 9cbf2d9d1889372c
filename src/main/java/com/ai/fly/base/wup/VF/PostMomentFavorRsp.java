/*
 * Holds the reply text for a favour action and moves it to and from the JCE wire format under tag
 * 0. writeTo and readFrom must use the same tag so that a round trip restores sMsg, and equals and
 * hashCode both depend on sMsg alone, which keeps them consistent.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.Arrays;

/**
 * WUP (JCE) struct: Answer to a favour request: the server's message (tag 0).
 */
public class PostMomentFavorRsp extends JceStruct implements Cloneable {
    public String sMsg = "";

    public PostMomentFavorRsp() {
    }

    public String className() {
        return "VF.PostMomentFavorRsp";
    }

    public String fullClassName() {
        return "com.ai.fly.base.wup.VF.PostMomentFavorRsp";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // A null sMsg is skipped, so the tag is absent on the wire instead of the write failing.
        if (null != this.sMsg) {
            _os.write(this.sMsg, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.sMsg = _is.readString(0, false);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return JceUtil.equals(this.sMsg, ((PostMomentFavorRsp) o).sMsg);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new int[]{JceUtil.hashCode(this.sMsg)});
    }
}

package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.Arrays;

/**
 * WUP (JCE) struct: Answer to a favour request; carries no fields.
 */
public class PostMomentFavorRsp extends JceStruct implements Cloneable {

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
    }

    @Override
    public void readFrom(JceInputStream _is) {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new int[]{});
    }
}

/*
 * Empty JCE reply: writeTo emits no tags and readFrom consumes none, so the struct only signals
 * that the call completed.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.Arrays;

/**
 * WUP (JCE) struct: Answer to a remove request; carries no fields.
 */
public class RemoveMomentRsp extends JceStruct implements Cloneable {

    public RemoveMomentRsp() {
    }

    public String className() {
        return "VF.RemoveMomentRsp";
    }

    public String fullClassName() {
        return "com.ai.fly.base.wup.VF.RemoveMomentRsp";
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
        // With no fields, any two instances of this exact class are equal, and this matches
        // hashCode, which is always 1 because Arrays.hashCode of an empty array is 1.
        return true;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new int[]{});
    }
}

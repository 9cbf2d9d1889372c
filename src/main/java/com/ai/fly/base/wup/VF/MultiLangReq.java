/*
 * An empty request body: writeTo and readFrom move no bytes, so any two instances are
 * interchangeable on the wire.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.Arrays;

/**
 * WUP (JCE) struct: Request for the list of feed languages; carries no fields.
 */
public class MultiLangReq extends JceStruct implements Cloneable {

    public MultiLangReq() {
    }

    public String className() {
        return "VF.MultiLangReq";
    }

    public String fullClassName() {
        return "com.ai.fly.base.wup.VF.MultiLangReq";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
    }

    @Override
    public void readFrom(JceInputStream _is) {
    }

    /**
     * With no fields, any two MultiLangReq objects are equal; getClass rather than instanceof
     * keeps subclasses unequal.
     */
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
        // Arrays.hashCode of an empty int array is 1, so every instance hashes to 1, consistent
        // with equals.
        return Arrays.hashCode(new int[]{});
    }
}

/*
 * Wraps a single string id on JCE tag 0; writing, reading, equality, hashing and display all use
 * that one field.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceDisplayer;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A slot for a platform (ad network) ad in the moment feed, keyed by a local ad id. Tags follow the field order.
 */
public class PlatAdWrap extends JceStruct implements Cloneable {

    /**
     * Starts as an empty string, so a new instance still writes tag 0.
     */
    public String sAdsId = "";

    public PlatAdWrap() {
    }

    public String className() {
        return "VF.PlatAdWrap";
    }

    public String fullClassName() {
        return "com.ai.fly.base.wup.VF.PlatAdWrap";
    }

    /**
     * A shallow Object.clone copy suffices because the only field is an immutable String; null is
     * returned only if super.clone throws.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            return null;
        }
    }

    @Override
    public void display(StringBuilder __sb, int __level) {
        JceDisplayer __ds = new JceDisplayer(__sb, __level);
        __ds.display(sAdsId, "sAdsId");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PlatAdWrap that = (PlatAdWrap) o;
        return JceUtil.equals(this.sAdsId, that.sAdsId);
    }

    /**
     * This equals Arrays.hashCode of a one-element array: 31 plus the id's JceUtil hash.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(new int[]{JceUtil.hashCode(sAdsId)});
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.sAdsId = _is.readString(0, false);
    }

    /**
     * A null id leaves tag 0 out of the output.
     */
    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != this.sAdsId) {
            _os.write(this.sAdsId, 0);
        }
    }
}

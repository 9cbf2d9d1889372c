/*
 * Moves one rendition entry between objects and the JCE wire format, with iType under tag 0 and
 * sUrl under tag 1. writeTo always emits the type and skips a null URL, and readFrom reads the
 * same two tags. clone, display, equals and hashCode all work over the same two fields, so a copy
 * compares equal to its source.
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
 * One transcoded rendition of a video: its codec type (1 H264, 2 H265, 4 AV1) and URL. Tags follow the field order.
 */
public class TransItem extends JceStruct implements Cloneable {

    public int iType = 0;
    public String sUrl = "";

    public TransItem() {
    }

    public String className() {
        return "VF.TransItem";
    }

    public String fullClassName() {
        return "com.ai.fly.base.wup.VF.TransItem";
    }

    @Override
    public Object clone() {
        // A shallow copy is enough because the fields are an int and an immutable String; null is
        // returned only if the superclass refuses to copy.
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            return null;
        }
    }

    @Override
    public void display(StringBuilder __sb, int __level) {
        JceDisplayer __ds = new JceDisplayer(__sb, __level);
        __ds.display(iType, "iType");
        __ds.display(sUrl, "sUrl");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TransItem that = (TransItem) o;
        return JceUtil.equals(this.iType, that.iType)
                && JceUtil.equals(this.sUrl, that.sUrl);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new int[]{JceUtil.hashCode(iType), JceUtil.hashCode(sUrl)});
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.iType = (int) _is.read(this.iType, 0, false);
        this.sUrl = _is.readString(1, false);
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.iType, 0);
        if (null != this.sUrl) {
            _os.write(this.sUrl, 1);
        }
    }
}

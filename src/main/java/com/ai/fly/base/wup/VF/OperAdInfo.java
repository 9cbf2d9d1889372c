/*
 * Describes one ad entry as seven fields on JCE tags 0 to 6, with an OperReferral nested on tag 5.
 * readFrom and writeTo walk the tags in the same ascending order. equals and hashCode both cover
 * all seven fields.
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
 * An operation (in-house) ad placed in the moment feed: type, timestamp, title, cover, jump URL and the referred video. Tags follow the field order.
 */
public class OperAdInfo extends JceStruct implements Cloneable {

    /**
     * Prototype used only to tell the reader which struct to decode on tag 5; it is created on the
     * first readFrom and shared by all instances.
     */
    static OperReferral cache_tReferral;
    public int iType = 0;
    public long lTimestamp = 0;
    public String sTitle = "";
    public String sCoverUrl = "";
    public String sJumpUrl = "";
    public OperReferral tReferral = null;
    public long lId = 0;

    public OperAdInfo() {
    }

    public String className() {
        return "VF.OperAdInfo";
    }

    public String fullClassName() {
        return "com.ai.fly.base.wup.VF.OperAdInfo";
    }

    /**
     * Object.clone gives a shallow copy, so the clone shares the same tReferral object as the
     * original; null comes back only if super.clone throws.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            return null;
        }
    }

    /**
     * Appends each listed field with its name to __sb at indent __level; tReferral is passed to
     * the same displayer as a struct.
     */
    @Override
    public void display(StringBuilder __sb, int __level) {
        JceDisplayer __ds = new JceDisplayer(__sb, __level);
        __ds.display(iType, "iType");
        __ds.display(lTimestamp, "lTimestamp");
        __ds.display(sTitle, "sTitle");
        __ds.display(sCoverUrl, "sCoverUrl");
        __ds.display(sJumpUrl, "sJumpUrl");
        __ds.display(tReferral, "tReferral");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        OperAdInfo that = (OperAdInfo) o;
        return JceUtil.equals(this.iType, that.iType)
                && JceUtil.equals(this.lTimestamp, that.lTimestamp)
                && JceUtil.equals(this.sTitle, that.sTitle)
                && JceUtil.equals(this.sCoverUrl, that.sCoverUrl)
                && JceUtil.equals(this.sJumpUrl, that.sJumpUrl)
                && JceUtil.equals(this.tReferral, that.tReferral)
                && JceUtil.equals(this.lId, that.lId);
    }

    /**
     * Hashes the same seven fields that equals compares, so equal ads hash alike.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(new int[]{JceUtil.hashCode(iType), JceUtil.hashCode(lTimestamp), JceUtil.hashCode(sTitle), JceUtil.hashCode(sCoverUrl), JceUtil.hashCode(sJumpUrl), JceUtil.hashCode(tReferral), JceUtil.hashCode(lId)});
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Each primitive read falls back to the current field value when its tag is missing, so a
        // fresh instance keeps 0.
        this.iType = (int) _is.read(this.iType, 0, false);
        this.lTimestamp = (long) _is.read(this.lTimestamp, 1, false);
        this.sTitle = _is.readString(2, false);
        this.sCoverUrl = _is.readString(3, false);
        this.sJumpUrl = _is.readString(4, false);
        if (cache_tReferral == null) {
            cache_tReferral = new OperReferral();
        }
        this.tReferral = (OperReferral) _is.read(cache_tReferral, 5, false);
        this.lId = _is.read(this.lId, 6, false);
    }

    /**
     * Writes tags 0 to 6 in ascending order; the strings and tReferral are skipped when null,
     * while the numbers are always written.
     */
    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.iType, 0);
        _os.write(this.lTimestamp, 1);
        if (null != this.sTitle) {
            _os.write(this.sTitle, 2);
        }
        if (null != this.sCoverUrl) {
            _os.write(this.sCoverUrl, 3);
        }
        if (null != this.sJumpUrl) {
            _os.write(this.sJumpUrl, 4);
        }
        if (null != this.tReferral) {
            _os.write(this.tReferral, 5);
        }
        // lId is written unconditionally on tag 6, so an ad lacking a referral still carries its
        // id.
        _os.write(this.lId, 6);
    }
}

/*
 * One pop-up entry made of two ints and two strings on JCE tags 0 to 3, encoded and decoded in the
 * same order; equals and hashCode cover all four fields.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.Arrays;

/**
 * WUP (JCE) struct: One in-app pop-up (app shadow): its id, how many times a day it may show
 * (0 = no limit, -1 = disabled), its cover image and the link it opens. Fields are written in tag
 * order 0..3.
 */
public class PopMsgBase extends JceStruct implements Cloneable {
    public int iShadowId = 0;
    public int iShowTimes = 0;
    public String sCoverUrl = "";
    public String sAppUrl = "";

    public PopMsgBase() {
    }

    public String className() {
        return "VF.PopMsgBase";
    }

    public String fullClassName() {
        return "com.ai.fly.base.wup.VF.PopMsgBase";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // Both ints are always written, even at 0, so a reader sees an explicit value rather than
        // a missing tag.
        _os.write(this.iShadowId, 0);
        _os.write(this.iShowTimes, 1);
        // The cover and link strings are written only when non-null; a null one drops its tag.
        if (null != this.sCoverUrl) {
            _os.write(this.sCoverUrl, 2);
        }
        if (null != this.sAppUrl) {
            _os.write(this.sAppUrl, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // The int reads fall back to the current field values when a tag is absent, so a fresh
        // instance keeps 0.
        this.iShadowId = _is.read(this.iShadowId, 0, false);
        this.iShowTimes = _is.read(this.iShowTimes, 1, false);
        this.sCoverUrl = _is.readString(2, false);
        this.sAppUrl = _is.readString(3, false);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PopMsgBase that = (PopMsgBase) o;
        return JceUtil.equals(this.iShadowId, that.iShadowId)
                && JceUtil.equals(this.iShowTimes, that.iShowTimes)
                && JceUtil.equals(this.sCoverUrl, that.sCoverUrl)
                && JceUtil.equals(this.sAppUrl, that.sAppUrl);
    }

    /**
     * Folds the four field hashes with Arrays.hashCode in tag order, matching what equals
     * compares.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(new int[]{JceUtil.hashCode(iShadowId), JceUtil.hashCode(iShowTimes),
                JceUtil.hashCode(sCoverUrl), JceUtil.hashCode(sAppUrl)});
    }
}

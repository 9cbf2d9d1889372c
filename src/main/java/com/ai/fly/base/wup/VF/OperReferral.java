/*
 * Holds a referred video's three links and five integer counters on JCE tags 0 to 7, with strings
 * on 0 to 2 and counters on 3 to 7. readFrom and writeTo use the same tag for each field, and
 * equals, hashCode and display all cover the same eight fields.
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
 * The referred video an operation ad points at, with its counters and count-down seconds. Tags follow the field order.
 */
public class OperReferral extends JceStruct implements Cloneable {

    /**
     * The string fields start empty rather than null, so a new instance writes all eight tags.
     */
    public String sVideoUrl = "";
    public String sIcon = "";
    public String sJumpUrl = "";
    public int iShareNum = 0;
    public int iFavorNum = 0;
    public int iDownloadNum = 0;
    public int iCommentNum = 0;
    public int iCountDown = 0;

    public OperReferral() {
    }

    public String className() {
        return "VF.OperReferral";
    }

    public String fullClassName() {
        return "com.ai.fly.base.wup.VF.OperReferral";
    }

    /**
     * A shallow Object.clone copy; every field is a String or an int, so the copy shares no
     * mutable state with the original. null comes back only if super.clone throws.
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
     * Emits each field with its name at indent __level, in tag order.
     */
    @Override
    public void display(StringBuilder __sb, int __level) {
        JceDisplayer __ds = new JceDisplayer(__sb, __level);
        __ds.display(sVideoUrl, "sVideoUrl");
        __ds.display(sIcon, "sIcon");
        __ds.display(sJumpUrl, "sJumpUrl");
        __ds.display(iShareNum, "iShareNum");
        __ds.display(iFavorNum, "iFavorNum");
        __ds.display(iDownloadNum, "iDownloadNum");
        __ds.display(iCommentNum, "iCommentNum");
        __ds.display(iCountDown, "iCountDown");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        OperReferral that = (OperReferral) o;
        return JceUtil.equals(this.sVideoUrl, that.sVideoUrl)
                && JceUtil.equals(this.sIcon, that.sIcon)
                && JceUtil.equals(this.sJumpUrl, that.sJumpUrl)
                && JceUtil.equals(this.iShareNum, that.iShareNum)
                && JceUtil.equals(this.iFavorNum, that.iFavorNum)
                && JceUtil.equals(this.iDownloadNum, that.iDownloadNum)
                && JceUtil.equals(this.iCommentNum, that.iCommentNum)
                && JceUtil.equals(this.iCountDown, that.iCountDown);
    }

    /**
     * Combines the eight field hashes in tag order with Arrays.hashCode, in step with equals.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(new int[]{JceUtil.hashCode(sVideoUrl), JceUtil.hashCode(sIcon), JceUtil.hashCode(sJumpUrl), JceUtil.hashCode(iShareNum), JceUtil.hashCode(iFavorNum), JceUtil.hashCode(iDownloadNum), JceUtil.hashCode(iCommentNum), JceUtil.hashCode(iCountDown)});
    }

    /**
     * Each counter read passes the current value as the fallback for a missing tag, so a fresh
     * instance keeps 0 for absent counters.
     */
    @Override
    public void readFrom(JceInputStream _is) {
        this.sVideoUrl = _is.readString(0, false);
        this.sIcon = _is.readString(1, false);
        this.sJumpUrl = _is.readString(2, false);
        this.iShareNum = (int) _is.read(this.iShareNum, 3, false);
        this.iFavorNum = (int) _is.read(this.iFavorNum, 4, false);
        this.iDownloadNum = (int) _is.read(this.iDownloadNum, 5, false);
        this.iCommentNum = (int) _is.read(this.iCommentNum, 6, false);
        this.iCountDown = (int) _is.read(this.iCountDown, 7, false);
    }

    /**
     * Skips null strings but always writes the five counters, even when they are 0.
     */
    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != this.sVideoUrl) {
            _os.write(this.sVideoUrl, 0);
        }
        if (null != this.sIcon) {
            _os.write(this.sIcon, 1);
        }
        if (null != this.sJumpUrl) {
            _os.write(this.sJumpUrl, 2);
        }
        _os.write(this.iShareNum, 3);
        _os.write(this.iFavorNum, 4);
        _os.write(this.iDownloadNum, 5);
        _os.write(this.iCommentNum, 6);
        _os.write(this.iCountDown, 7);
    }
}

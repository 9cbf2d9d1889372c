/*
 * Holds the server's reply text to a report under JCE tag 0; writeTo skips it when null, readFrom
 * reads it back as an optional string, and equals and hashCode depend on it alone.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;
import java.util.Arrays;

/**
 * WUP (JCE) struct: Answer to a report: the server's message. Fields are written in tag order 0..0.
 */
public class ReportEvilRsp extends JceStruct implements Cloneable {
    public String sMsg = "";

    public ReportEvilRsp() {
    }

    public String className() {
        return "VF.ReportEvilRsp";
    }

    public String fullClassName() {
        return "com.ai.fly.base.wup.VF.ReportEvilRsp";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != this.sMsg) {
            _os.write(this.sMsg, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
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
        ReportEvilRsp that = (ReportEvilRsp) o;
        // The getClass test above means an instance of a subclass never equals a ReportEvilRsp,
        // even when it carries the same sMsg.
        return JceUtil.equals(this.sMsg, that.sMsg);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new int[]{JceUtil.hashCode(sMsg)});
    }
}

/*
 * Holds the answer to a logout as two JCE tags. The int iCode at tag 0 is always written, and sMsg
 * at tag 1 is written only when non-null. readFrom reads both tags as optional. equals and
 * hashCode compare the same two fields.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.Arrays;

/**
 * WUP (JCE) struct: Answer to a logout: result code and message. Fields are written in tag order 0..1.
 */
public class LogoutRsp extends JceStruct implements Cloneable {
    public int iCode = 0;
    public String sMsg = "";

    public LogoutRsp() {
    }

    public String className() {
        return "VF.LogoutRsp";
    }

    public String fullClassName() {
        return "com.ai.fly.base.wup.VF.LogoutRsp";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.iCode, 0);
        // A null message leaves tag 1 out entirely instead of sending an empty string.
        if (null != this.sMsg) {
            _os.write(this.sMsg, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // The current iCode is passed in as the value to keep if tag 0 is missing.
        this.iCode = _is.read(this.iCode, 0, false);
        this.sMsg = _is.readString(1, false);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LogoutRsp that = (LogoutRsp) o;
        return JceUtil.equals(this.iCode, that.iCode)
                && JceUtil.equals(this.sMsg, that.sMsg);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new int[]{JceUtil.hashCode(iCode), JceUtil.hashCode(sMsg)});
    }
}

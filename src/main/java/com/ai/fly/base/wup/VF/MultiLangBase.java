package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.Arrays;

/**
 * WUP (JCE) struct: The user's chosen language. Fields are written in tag order 0..0.
 */
public class MultiLangBase extends JceStruct implements Cloneable {
    public String sLangCode = "";

    public MultiLangBase() {
    }

    public String className() {
        return "VF.MultiLangBase";
    }

    public String fullClassName() {
        return "com.ai.fly.base.wup.VF.MultiLangBase";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != this.sLangCode) {
            _os.write(this.sLangCode, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.sLangCode = _is.readString(0, false);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MultiLangBase that = (MultiLangBase) o;
        return JceUtil.equals(this.sLangCode, that.sLangCode);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new int[]{JceUtil.hashCode(sLangCode)});
    }
}

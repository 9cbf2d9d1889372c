/*
 * Carries one language entry as three strings on JCE tags 0, 1 and 2. writeTo and readFrom must
 * keep the same tag for each field so the peer decodes them, and equals and hashCode compare the
 * same three fields.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.Arrays;

/**
 * WUP (JCE) struct: The user's chosen language. Fields are written in tag order 0..2.
 */
public class MultiLangBase extends JceStruct implements Cloneable {
    public String sLangCode = "";
    public String sLangEng = "";
    public String sLang = "";

    public MultiLangBase() {
    }

    public String className() {
        return "VF.MultiLangBase";
    }

    public String fullClassName() {
        return "com.ai.fly.base.wup.VF.MultiLangBase";
    }

    /**
     * Each string is written only when non-null, so a null field leaves its tag out of the stream.
     */
    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != this.sLangCode) {
            _os.write(this.sLangCode, 0);
        }
        if (null != this.sLangEng) {
            _os.write(this.sLangEng, 1);
        }
        if (null != this.sLang) {
            _os.write(this.sLang, 2);
        }
    }

    /**
     * The tags are read as optional (false), so a stream lacking one of them does not fail here.
     */
    @Override
    public void readFrom(JceInputStream _is) {
        this.sLangCode = _is.readString(0, false);
        this.sLangEng = _is.readString(1, false);
        this.sLang = _is.readString(2, false);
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
        return JceUtil.equals(this.sLangCode, that.sLangCode)
                && JceUtil.equals(this.sLangEng, that.sLangEng)
                && JceUtil.equals(this.sLang, that.sLang);
    }

    /**
     * Folds the three field hashes through Arrays.hashCode in tag order, matching the fields
     * equals compares.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(new int[]{JceUtil.hashCode(sLangCode), JceUtil.hashCode(sLangEng), JceUtil.hashCode(sLang)});
    }
}

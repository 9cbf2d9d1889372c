/*
 * Serialises the caller identity as seven JCE tags and back again: readFrom reads tags 0 to 6 in
 * the order writeTo writes them. The two numeric fields are always written, while each string is
 * written only when non-null. The no-argument constructor sets every string to empty so a default
 * instance writes all seven tags, whereas the full constructor stores whatever it is given, nulls
 * included. clone, display, equals and hashCode each traverse the fields in the same order.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceDisplayer;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.Arrays;

/**
 * Jce struct identifying the caller of a WUP request: uid, device guid, login token, client
 * version (user agent), app id, country and language. Tags 0 to 6 fix the field order on the wire.
 */
public class UserId extends JceStruct implements Cloneable {

    public long lUid;
    public String sGuid;
    public String sToken;
    public String sVersion;
    public int iAppId;
    public String sCountry;
    public String sLang;

    /**
     * Using empty strings rather than null makes a fresh instance write every tag; leaving any
     * string null would drop that tag from the encoding.
     */
    public UserId() {
        this.lUid = 0;
        this.sGuid = "";
        this.sToken = "";
        this.sVersion = "";
        this.iAppId = 0;
        this.sCountry = "";
        this.sLang = "";
    }

    /**
     * Arguments are stored as given, with no checks; a null string here becomes a missing tag when
     * the object is written.
     */
    public UserId(long lUid, String sGuid, String sToken, String sVersion, int iAppId, String sCountry,
                  String sLang) {
        this.lUid = lUid;
        this.sGuid = sGuid;
        this.sToken = sToken;
        this.sVersion = sVersion;
        this.iAppId = iAppId;
        this.sCountry = sCountry;
        this.sLang = sLang;
    }

    public String className() {
        return "VF.UserId";
    }

    public String fullClassName() {
        return "com.ai.fly.base.wup.VF.UserId";
    }

    /**
     * Copies field by field, so the copy and its source share the strings, which is harmless
     * because String is immutable; a failed copy yields null.
     */
    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException ex) {
        }
        return o;
    }

    /**
     * Appends each field with its name to __sb at nesting depth __level through JceDisplayer, in
     * tag order.
     */
    @Override
    public void display(StringBuilder __sb, int __level) {
        JceDisplayer __ds = new JceDisplayer(__sb, __level);
        __ds.display(lUid, "lUid");
        __ds.display(sGuid, "sGuid");
        __ds.display(sToken, "sToken");
        __ds.display(sVersion, "sVersion");
        __ds.display(iAppId, "iAppId");
        __ds.display(sCountry, "sCountry");
        __ds.display(sLang, "sLang");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UserId that = (UserId) o;
        return JceUtil.equals(this.lUid, that.lUid)
                && JceUtil.equals(this.sGuid, that.sGuid)
                && JceUtil.equals(this.sToken, that.sToken)
                && JceUtil.equals(this.sVersion, that.sVersion)
                && JceUtil.equals(this.iAppId, that.iAppId)
                && JceUtil.equals(this.sCountry, that.sCountry)
                && JceUtil.equals(this.sLang, that.sLang);
    }

    @Override
    public int hashCode() {
        // JceUtil.hashCode reduces each field to an int, and Arrays.hashCode folds the seven
        // values by starting at 1 and taking 31 times the running result plus the next value.
        int[] __m = new int[]{JceUtil.hashCode(lUid), JceUtil.hashCode(sGuid), JceUtil.hashCode(sToken),
                JceUtil.hashCode(sVersion), JceUtil.hashCode(iAppId), JceUtil.hashCode(sCountry),
                JceUtil.hashCode(sLang)};
        return Arrays.hashCode(__m);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Each optional read falls back to the field's current value, so decoding into a default
        // instance leaves missing numeric tags at 0.
        this.lUid = _is.read(this.lUid, 0, false);
        this.sGuid = _is.readString(1, false);
        this.sToken = _is.readString(2, false);
        this.sVersion = _is.readString(3, false);
        this.iAppId = _is.read(this.iAppId, 4, false);
        this.sCountry = _is.readString(5, false);
        this.sLang = _is.readString(6, false);
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.lUid, 0);
        // Null strings are not written, so a reader sees those tags as absent.
        if (null != this.sGuid) {
            _os.write(this.sGuid, 1);
        }
        if (null != this.sToken) {
            _os.write(this.sToken, 2);
        }
        if (null != this.sVersion) {
            _os.write(this.sVersion, 3);
        }
        _os.write(this.iAppId, 4);
        if (null != this.sCountry) {
            _os.write(this.sCountry, 5);
        }
        if (null != this.sLang) {
            _os.write(this.sLang, 6);
        }
    }
}

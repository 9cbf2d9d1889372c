package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.Arrays;

/**
 * WUP (JCE) struct: A user's identity on every request: uid, device guid, session token, app version, language and country. Fields are written in tag order 0..5.
 */
public class UserId extends JceStruct implements Cloneable {
    public long lUid = 0;
    public String sGuid = "";
    public String sToken = "";
    public String sVersion = "";
    public String sLang = "";
    public String sCountry = "";

    public UserId() {
    }

    public String className() {
        return "VF.UserId";
    }

    public String fullClassName() {
        return "com.ai.fly.base.wup.VF.UserId";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.lUid, 0);
        if (null != this.sGuid) {
            _os.write(this.sGuid, 1);
        }
        if (null != this.sToken) {
            _os.write(this.sToken, 2);
        }
        if (null != this.sVersion) {
            _os.write(this.sVersion, 3);
        }
        if (null != this.sLang) {
            _os.write(this.sLang, 4);
        }
        if (null != this.sCountry) {
            _os.write(this.sCountry, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.lUid = _is.read(this.lUid, 0, false);
        this.sGuid = _is.readString(1, false);
        this.sToken = _is.readString(2, false);
        this.sVersion = _is.readString(3, false);
        this.sLang = _is.readString(4, false);
        this.sCountry = _is.readString(5, false);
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
                && JceUtil.equals(this.sLang, that.sLang)
                && JceUtil.equals(this.sCountry, that.sCountry);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new int[]{JceUtil.hashCode(lUid), JceUtil.hashCode(sGuid), JceUtil.hashCode(sToken), JceUtil.hashCode(sVersion), JceUtil.hashCode(sLang), JceUtil.hashCode(sCountry)});
    }
}

/*
 * Holds the server's answer to a login as JCE tags 0 to 4: iCode, sMsg, iNew, sToken and the
 * nested tProfile. writeTo always writes the two ints but skips any null string or profile.
 * readFrom treats every tag as optional, so a message missing some tags still decodes. equals and
 * hashCode cover all five fields in tag order.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.Arrays;

/**
 * WUP (JCE) struct: Answer to a login: result code, message, whether the user is new, the session token and profile. Fields are written in tag order 0..4.
 */
public class LoginRsp extends JceStruct implements Cloneable {
    public int iCode = 0;
    public String sMsg = "";
    public int iNew = 0;
    public String sToken = "";
    /**
     * This starts non-null, so a new instance writes a default UserProfile at tag 4 unless the
     * field is set to null.
     */
    public UserProfile tProfile = new UserProfile();

    public LoginRsp() {
    }

    public String className() {
        return "VF.LoginRsp";
    }

    public String fullClassName() {
        return "com.ai.fly.base.wup.VF.LoginRsp";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.iCode, 0);
        if (null != this.sMsg) {
            _os.write(this.sMsg, 1);
        }
        // iNew is an int, so like iCode it is written even when 0.
        _os.write(this.iNew, 2);
        if (null != this.sToken) {
            _os.write(this.sToken, 3);
        }
        if (null != this.tProfile) {
            _os.write(this.tProfile, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.iCode = _is.read(this.iCode, 0, false);
        this.sMsg = _is.readString(1, false);
        this.iNew = _is.read(this.iNew, 2, false);
        this.sToken = _is.readString(3, false);
        // A new UserProfile is passed on each read as the struct type for tag 4, so no static
        // prototype is shared in this class.
        this.tProfile = (UserProfile) _is.read(new UserProfile(), 4, false);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LoginRsp that = (LoginRsp) o;
        return JceUtil.equals(this.iCode, that.iCode)
                && JceUtil.equals(this.sMsg, that.sMsg)
                && JceUtil.equals(this.iNew, that.iNew)
                && JceUtil.equals(this.sToken, that.sToken)
                && JceUtil.equals(this.tProfile, that.tProfile);
    }

    @Override
    public int hashCode() {
        // The five field hashes fold as ((((31+h0)*31+h1)*31+h2)*31+h3)*31+h4, so the result
        // depends on field order.
        return Arrays.hashCode(new int[]{JceUtil.hashCode(iCode), JceUtil.hashCode(sMsg), JceUtil.hashCode(iNew), JceUtil.hashCode(sToken), JceUtil.hashCode(tProfile)});
    }
}

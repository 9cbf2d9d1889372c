/*
 * Carries a result code under tag 0 and a nested profile under tag 1. writeTo always writes the
 * code and writes the profile unless it has been set to null, and readFrom decodes both tags in
 * order.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.Arrays;

/**
 * WUP (JCE) struct: Answer to a user-info query: result code and the profile. Fields are written in tag order 0..1.
 */
public class UserInfoRsp extends JceStruct implements Cloneable {
    public int iCode = 0;
    /**
     * Starts non-null, so a freshly built reply always carries tag 1.
     */
    public UserProfile tProfile = new UserProfile();

    public UserInfoRsp() {
    }

    public String className() {
        return "VF.UserInfoRsp";
    }

    public String fullClassName() {
        return "com.ai.fly.base.wup.VF.UserInfoRsp";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.iCode, 0);
        if (null != this.tProfile) {
            _os.write(this.tProfile, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.iCode = _is.read(this.iCode, 0, false);
        // A new UserProfile is passed as the template on each call, so no template instance is
        // shared between decodes.
        this.tProfile = (UserProfile) _is.read(new UserProfile(), 1, false);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UserInfoRsp that = (UserInfoRsp) o;
        return JceUtil.equals(this.iCode, that.iCode)
                && JceUtil.equals(this.tProfile, that.tProfile);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new int[]{JceUtil.hashCode(iCode), JceUtil.hashCode(tProfile)});
    }
}

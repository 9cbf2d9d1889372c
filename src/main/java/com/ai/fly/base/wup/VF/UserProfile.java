/*
 * Nests the base user struct under tag 0 and the int rank under tag 1. writeTo skips a null base
 * and always writes the rank, readFrom reads both tags back, and equals and hashCode cover exactly
 * these two fields.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.Arrays;

/**
 * WUP (JCE) struct: A user's profile: base info and membership rank (iRank > 0 is a member). Fields are written in tag order 0..1.
 */
public class UserProfile extends JceStruct implements Cloneable {
    public UserBase tBase = new UserBase();
    public int iRank = 0;

    public UserProfile() {
    }

    public String className() {
        return "VF.UserProfile";
    }

    public String fullClassName() {
        return "com.ai.fly.base.wup.VF.UserProfile";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != this.tBase) {
            _os.write(this.tBase, 0);
        }
        _os.write(this.iRank, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // The fresh UserBase is the type template for tag 0; iRank keeps its current value, 0 on a
        // new object, when tag 1 is missing.
        this.tBase = (UserBase) _is.read(new UserBase(), 0, false);
        this.iRank = _is.read(this.iRank, 1, false);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UserProfile that = (UserProfile) o;
        return JceUtil.equals(this.tBase, that.tBase)
                && JceUtil.equals(this.iRank, that.iRank);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new int[]{JceUtil.hashCode(tBase), JceUtil.hashCode(iRank)});
    }
}

/*
 * Holds a user's public profile as a JCE struct: uid at tag 0, nickname at 1, icon at 2 and gender
 * at 3. Serialization, equality, hashing and display all cover these four fields in that tag
 * order.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceDisplayer;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import app.core.base.module.proto.type.GenderType;

import java.util.Arrays;

public class UserBase extends JceStruct implements Cloneable {

    public static int cache_eGender;
    public long lUid;
    public String sNickname;
    public String sIcon;
    public int eGender;

    /**
     * Defaults are 0, empty strings and the int value of GenderType.UNKNOWN, so a default instance
     * has no null fields.
     */
    public UserBase() {
        this.lUid = 0;
        this.sNickname = "";
        this.sIcon = "";
        this.eGender = GenderType.UNKNOWN.getValue();
    }

    /**
     * Values are stored as given; null strings are accepted and later skipped by writeTo.
     */
    public UserBase(long lUid, String sNickname, String sIcon, int eGender) {
        this.lUid = lUid;
        this.sNickname = sNickname;
        this.sIcon = sIcon;
        this.eGender = eGender;
    }

    public String className() {
        return "VF.UserBase";
    }


    public String fullClassName() {
        return "com.ai.fly.base.wup.VF.UserBase";
    }

    /**
     * Delegates to super.clone and returns null if CloneNotSupportedException is thrown.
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


    @Override
    public void display(StringBuilder __sb, int __level) {
        JceDisplayer __ds = new JceDisplayer(__sb, __level);
        __ds.display(lUid, "lUid");
        __ds.display(sNickname, "sNickname");
        __ds.display(sIcon, "sIcon");
        __ds.display(eGender, "eGender");
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass, so a subclass instance never equals a UserBase.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        UserBase that = (UserBase) o;

        return JceUtil.equals(this.lUid, that.lUid)
                && JceUtil.equals(this.sNickname, that.sNickname)
                && JceUtil.equals(this.sIcon, that.sIcon)
                && JceUtil.equals(this.eGender, that.eGender);
    }


    @Override
    public int hashCode() {
        // Combines the four field hashes in order through Arrays.hashCode, matching the fields
        // equals compares.
        int[] __m = new int[]{JceUtil.hashCode(lUid), JceUtil.hashCode(sNickname),
                JceUtil.hashCode(sIcon), JceUtil.hashCode(eGender)};
        return Arrays.hashCode(__m);
    }



    @Override
    public void readFrom(JceInputStream _is) {
        // Numeric tags fall back to the current field value when absent; strings are read with
        // readString and no default.
        this.lUid = (long) _is.read(this.lUid, 0, false);
        this.sNickname = _is.readString(1, false);
        this.sIcon = _is.readString(2, false);
        this.eGender = (int) _is.read(this.eGender, 3, false);
    }


    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.lUid, 0);
        // Null strings are left out of the output, while uid and gender are always written.
        if (null != this.sNickname) {
            _os.write(this.sNickname, 1);
        }
        if (null != this.sIcon) {
            _os.write(this.sIcon, 2);
        }
        _os.write(this.eGender, 3);
    }
}

package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/**
 * WUP (JCE) struct: Profile update: the caller's user id, the new base profile and which fields to change (eMod). Fields are written in tag order; an unset tId is filled by the WUP converter.
 */
public class SetUserInfoReq extends JceStruct {
    public UserId tId = null;
    public UserBase tBase = new UserBase();
    public int eMod = 0;

    public String className() {
        return "VF.SetUserInfoReq";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != this.tId) {
            _os.write(this.tId, 0);
        }
        if (null != this.tBase) {
            _os.write(this.tBase, 1);
        }
        _os.write(this.eMod, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.tId = (UserId) _is.read(new UserId(), 0, false);
        this.tBase = (UserBase) _is.read(new UserBase(), 1, false);
        this.eMod = _is.read(this.eMod, 2, false);
    }
}

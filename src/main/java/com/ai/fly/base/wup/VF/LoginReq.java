package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/**
 * WUP (JCE) struct: Login request: the caller's user id, login method (third-party account type), that account's open id and id token, and the business token. Fields are written in tag order; an unset tId is filled by the WUP converter.
 */
public class LoginReq extends JceStruct {
    public UserId tId = null;
    public int iLoginMethod = 0;
    public String sOpenId = "";
    public String sIdToken = "";
    public String sBusinessToken = "";

    public String className() {
        return "VF.LoginReq";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != this.tId) {
            _os.write(this.tId, 0);
        }
        _os.write(this.iLoginMethod, 1);
        if (null != this.sOpenId) {
            _os.write(this.sOpenId, 2);
        }
        if (null != this.sIdToken) {
            _os.write(this.sIdToken, 3);
        }
        if (null != this.sBusinessToken) {
            _os.write(this.sBusinessToken, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.tId = (UserId) _is.read(new UserId(), 0, false);
        this.iLoginMethod = _is.read(this.iLoginMethod, 1, false);
        this.sOpenId = _is.readString(2, false);
        this.sIdToken = _is.readString(3, false);
        this.sBusinessToken = _is.readString(4, false);
    }
}

package com.dralavo.common.ZCOMM;

import com.ai.fly.base.wup.VF.UserId;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import java.util.Objects;

/**
 * WUP (JCE) struct: push bind request (commui.pushBind): the caller's user id (tag 0), the push
 * platform id of the vendor channel (tag 1), the vendor device token (tag 2) and the device info
 * string (tag 3). Equal requests are not sent again by the token binder.
 */
public class PushBindReq extends JceStruct {
    public UserId tId = null;
    public int iPlatform = 0;
    public String sDeviceToken = "";
    public String sMobileInfo = "";

    public String className() {
        return "ZCOMM.PushBindReq";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != this.tId) {
            _os.write(this.tId, 0);
        }
        _os.write(this.iPlatform, 1);
        if (null != this.sDeviceToken) {
            _os.write(this.sDeviceToken, 2);
        }
        if (null != this.sMobileInfo) {
            _os.write(this.sMobileInfo, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.tId = (UserId) _is.read(new UserId(), 0, false);
        this.iPlatform = _is.read(this.iPlatform, 1, false);
        this.sDeviceToken = _is.readString(2, false);
        this.sMobileInfo = _is.readString(3, false);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PushBindReq)) {
            return false;
        }
        PushBindReq t = (PushBindReq) o;
        return Objects.equals(tId, t.tId) && iPlatform == t.iPlatform
                && Objects.equals(sDeviceToken, t.sDeviceToken) && Objects.equals(sMobileInfo, t.sMobileInfo);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tId, iPlatform, sDeviceToken, sMobileInfo);
    }
}

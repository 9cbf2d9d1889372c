package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/**
 * WUP (JCE) struct: the launch report sent once per start: the caller's user id and the SIM
 * operator code (MCC+MNC), from which the server tells the country.
 */
public class LaunchReq extends JceStruct {
    public UserId tId = null;
    public String sSimOperator = "";

    public String className() {
        return "VF.LaunchReq";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != this.tId) {
            _os.write(this.tId, 0);
        }
        if (null != this.sSimOperator) {
            _os.write(this.sSimOperator, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.tId = (UserId) _is.read(new UserId(), 0, false);
        this.sSimOperator = _is.readString(1, false);
    }
}

package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/**
 * WUP (JCE) struct: the answer to LaunchReq: the country the server places the user in.
 */
public class LaunchRsp extends JceStruct {
    public String sCountry = "";

    public String className() {
        return "VF.LaunchRsp";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != this.sCountry) {
            _os.write(this.sCountry, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.sCountry = _is.readString(0, false);
    }
}

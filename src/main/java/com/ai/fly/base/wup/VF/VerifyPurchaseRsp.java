package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/**
 * WUP (JCE) struct: Answer to a purchase verification: the server's message. The result code travels in
 * the WUP response itself. Fields are written in tag order.
 */
public class VerifyPurchaseRsp extends JceStruct {
    public String sMsg = "";

    public String className() {
        return "VF.VerifyPurchaseRsp";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != this.sMsg) {
            _os.write(this.sMsg, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.sMsg = _is.readString(0, false);
    }
}

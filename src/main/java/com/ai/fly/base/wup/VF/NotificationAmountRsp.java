package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/**
 * WUP (JCE) struct: the number of unread notifications of the user (the red point on the
 * user icon of the template feed and on the message entry).
 */
public class NotificationAmountRsp extends JceStruct {
    public int iAmount = 0;

    public String className() {
        return "VF.NotificationAmountRsp";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.iAmount, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.iAmount = _is.read(this.iAmount, 0, false);
    }
}

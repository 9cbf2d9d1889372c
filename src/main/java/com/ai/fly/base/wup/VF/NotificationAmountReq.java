package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/**
 * WUP (JCE) struct: asks how many unread notifications of one kind (iSrc) the caller has.
 */
public class NotificationAmountReq extends JceStruct {
    public UserId tId = null;
    public int iSrc = 0;

    public String className() {
        return "VF.NotificationAmountReq";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != this.tId) {
            _os.write(this.tId, 0);
        }
        _os.write(this.iSrc, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.tId = (UserId) _is.read(new UserId(), 0, false);
        this.iSrc = _is.read(this.iSrc, 1, false);
    }
}

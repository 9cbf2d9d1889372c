package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/**
 * WUP (JCE) struct: report of how likely the user is to pay: the caller's user id and the
 * likelihood value. Fields are written in tag order.
 */
public class PayLikelihoodReq extends JceStruct {
    public UserId tId = null;
    public int iProb = 0;

    public String className() {
        return "VF.PayLikelihoodReq";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != this.tId) {
            _os.write(this.tId, 0);
        }
        _os.write(this.iProb, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.tId = (UserId) _is.read(new UserId(), 0, false);
        this.iProb = _is.read(this.iProb, 1, false);
    }
}

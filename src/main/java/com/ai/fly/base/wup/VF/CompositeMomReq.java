package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/**
 * WUP (JCE) struct: one page of the moments made with a template background (composite
 * moments): the caller's user id, the background id and the paging cursor (0 for the first page).
 */
public class CompositeMomReq extends JceStruct {
    public UserId tId = null;
    public long lId = 0;
    public long lNextId = 0;

    public String className() {
        return "VF.CompositeMomReq";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != this.tId) {
            _os.write(this.tId, 0);
        }
        _os.write(this.lId, 1);
        _os.write(this.lNextId, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.tId = (UserId) _is.read(new UserId(), 0, false);
        this.lId = _is.read(this.lId, 1, false);
        this.lNextId = _is.read(this.lNextId, 2, false);
    }
}

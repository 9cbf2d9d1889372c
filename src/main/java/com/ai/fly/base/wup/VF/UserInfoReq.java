package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/**
 * WUP (JCE) struct: User-info query: the caller's user id and the uid asked about. Fields are written in tag order; an unset tId is filled by the WUP converter.
 */
public class UserInfoReq extends JceStruct {
    public UserId tId = null;
    public long lUid = 0;

    public String className() {
        return "VF.UserInfoReq";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != this.tId) {
            _os.write(this.tId, 0);
        }
        _os.write(this.lUid, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.tId = (UserId) _is.read(new UserId(), 0, false);
        this.lUid = _is.read(this.lUid, 1, false);
    }
}

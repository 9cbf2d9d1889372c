package com.dralavo.common.ZCOMM;

import com.ai.fly.base.wup.VF.UserId;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/**
 * WUP (JCE) struct: request of commui.getStorageToken (the Google Cloud Storage upload token): the caller's user id (tag 0).
 */
public class StorageTokenReq extends JceStruct {
    public UserId tId = null;

    public String className() {
        return "ZCOMM.StorageTokenReq";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != this.tId) {
            _os.write(this.tId, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.tId = (UserId) _is.read(new UserId(), 0, false);
    }
}

package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/**
 * WUP (JCE) struct: a page of the caller's notifications of one kind (iSrc), optionally the
 * unread ones only, starting at the cursor lNextId (0 for the first page).
 */
public class NotificationListReq extends JceStruct {
    public UserId tId = null;
    public int iSrc = 0;
    public int iOnlyUnread = 0;
    public long lNextId = 0;

    public String className() {
        return "VF.NotificationListReq";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != this.tId) {
            _os.write(this.tId, 0);
        }
        _os.write(this.iSrc, 1);
        _os.write(this.iOnlyUnread, 2);
        _os.write(this.lNextId, 3);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.tId = (UserId) _is.read(new UserId(), 0, false);
        this.iSrc = _is.read(this.iSrc, 1, false);
        this.iOnlyUnread = _is.read(this.iOnlyUnread, 2, false);
        this.lNextId = _is.read(this.lNextId, 3, false);
    }
}

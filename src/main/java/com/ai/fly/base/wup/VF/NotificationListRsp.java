/*
 * Returns one page of Notification items with a long cursor on tag 0. The list on tag 1 is decoded
 * through a static prototype list.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * WUP (JCE) struct: a page of notifications and the cursor of the next page (-1 at the end).
 */
public class NotificationListRsp extends JceStruct {
    /**
     * Built lazily on the first decode and shared by all instances; its one Notification marks the
     * element type for the reader.
     */
    static ArrayList<Notification> cache_vNotification;

    public long lNextId = 0;
    public ArrayList<Notification> vNotification = null;

    public String className() {
        return "VF.NotificationListRsp";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.lNextId, 0);
        // A null list is skipped, which leaves tag 1 out of the stream.
        if (null != this.vNotification) {
            _os.write(this.vNotification, 1);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // If tag 0 is absent, the read falls back to the current lNextId.
        this.lNextId = _is.read(this.lNextId, 0, false);
        if (cache_vNotification == null) {
            cache_vNotification = new ArrayList<Notification>();
            cache_vNotification.add(new Notification());
        }
        this.vNotification = (ArrayList<Notification>) _is.read(cache_vNotification, 1, false);
    }
}

package com.ai.fly.base.wup.ZCOMM;

import com.ai.fly.base.wup.VF.UserId;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/**
 * WUP (JCE) struct of commui reportEvent: caller tId (tag 0, filled by the WUP converter from the
 * call's provider), the event type sType (1) and its content sContent (2, a JSON text).
 */
public class ReportEventReq extends JceStruct implements Cloneable {
    public UserId tId = null;
    public String sType = "";
    public String sContent = "";

    @Override
    public void writeTo(JceOutputStream _os) {
        if (tId != null) {
            _os.write(tId, 0);
        }
        if (sType != null) {
            _os.write(sType, 1);
        }
        if (sContent != null) {
            _os.write(sContent, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.tId = (UserId) _is.read(new UserId(), 0, false);
        this.sType = _is.readString(1, false);
        this.sContent = _is.readString(2, false);
    }
}

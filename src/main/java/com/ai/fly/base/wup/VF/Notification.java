package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/**
 * WUP (JCE) struct: one notification of the message list: who acted (uid, nickname, icon), on
 * which moment (id and cover; iTag 0 for a moment that still exists, -1 for a removed one), the
 * message and its content (e.g. the comment text), and when (seconds).
 */
public class Notification extends JceStruct {
    public long lId = 0;
    public long lUid = 0;
    public String sNickname = "";
    public String sIconUrl = "";
    public long lMomId = 0;
    public String sPicUrl = "";
    public String sMessage = "";
    public String sContent = "";
    public int iPostTime = 0;
    public int iTag = 0;

    public String className() {
        return "VF.Notification";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.lId, 0);
        _os.write(this.lUid, 1);
        if (null != this.sNickname) {
            _os.write(this.sNickname, 2);
        }
        if (null != this.sIconUrl) {
            _os.write(this.sIconUrl, 3);
        }
        _os.write(this.lMomId, 4);
        if (null != this.sPicUrl) {
            _os.write(this.sPicUrl, 5);
        }
        if (null != this.sMessage) {
            _os.write(this.sMessage, 6);
        }
        if (null != this.sContent) {
            _os.write(this.sContent, 7);
        }
        _os.write(this.iPostTime, 8);
        _os.write(this.iTag, 9);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.lId = _is.read(this.lId, 0, false);
        this.lUid = _is.read(this.lUid, 1, false);
        this.sNickname = _is.readString(2, false);
        this.sIconUrl = _is.readString(3, false);
        this.lMomId = _is.read(this.lMomId, 4, false);
        this.sPicUrl = _is.readString(5, false);
        this.sMessage = _is.readString(6, false);
        this.sContent = _is.readString(7, false);
        this.iPostTime = _is.read(this.iPostTime, 8, false);
        this.iTag = _is.read(this.iTag, 9, false);
    }
}

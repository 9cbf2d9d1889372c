/*
 * Encodes a play report in tags 0 to 4: the optional caller id, the moment id and the duration,
 * which are always written, and the two optional template strings. readFrom reads the tags back in
 * the same order.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/**
 * WUP (JCE) struct of mvui reportVideoPlay: caller tId (tag 0), moment lMomId (1), played seconds
 * iDuration (2), and the template sMaterialId / sMaterialType (3, 4).
 */
public class ReportVideoPlayReq extends JceStruct implements Cloneable {
    public UserId tId = null;
    public long lMomId = 0;
    public int iDuration = 0;
    public String sMaterialId = "";
    public String sMaterialType = "";

    @Override
    public void writeTo(JceOutputStream _os) {
        if (tId != null) {
            _os.write(tId, 0);
        }
        _os.write(lMomId, 1);
        _os.write(iDuration, 2);
        if (sMaterialId != null) {
            _os.write(sMaterialId, 3);
        }
        if (sMaterialType != null) {
            _os.write(sMaterialType, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.tId = (UserId) _is.read(new UserId(), 0, false);
        this.lMomId = _is.read(lMomId, 1, false);
        // An absent tag 2 leaves iDuration at its current value, 0 on a new object, instead of
        // failing the decode.
        this.iDuration = _is.read(iDuration, 2, false);
        this.sMaterialId = _is.readString(3, false);
        this.sMaterialType = _is.readString(4, false);
    }
}

/*
 * Encodes a share report in tags 0 to 4, writing the caller id and the three strings only when
 * non-null and the moment id always; readFrom reads the same tags in the same order.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/**
 * WUP (JCE) struct of mvui reportShareVideo: caller tId (tag 0), moment lMomId (1), the template
 * sMaterialId / sMaterialType (2, 3) and the share channel sChannel (4).
 */
public class ShareVideoReq extends JceStruct implements Cloneable {
    public UserId tId = null;
    public long lMomId = 0;
    public String sMaterialId = "";
    public String sMaterialType = "";
    public String sChannel = "";

    @Override
    public void writeTo(JceOutputStream _os) {
        if (tId != null) {
            _os.write(tId, 0);
        }
        _os.write(lMomId, 1);
        if (sMaterialId != null) {
            _os.write(sMaterialId, 2);
        }
        if (sMaterialType != null) {
            _os.write(sMaterialType, 3);
        }
        // A null channel omits tag 4 altogether, whereas the empty-string default means a new
        // object still writes it.
        if (sChannel != null) {
            _os.write(sChannel, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.tId = (UserId) _is.read(new UserId(), 0, false);
        this.lMomId = _is.read(lMomId, 1, false);
        this.sMaterialId = _is.readString(2, false);
        this.sMaterialType = _is.readString(3, false);
        this.sChannel = _is.readString(4, false);
    }
}

package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/**
 * WUP (JCE) struct: one browsed moment (lMomId, tag 0) of a reportVideoBrowse batch.
 */
public class VideoBrowseInfo extends JceStruct implements Cloneable {
    public long lMomId = 0;

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.lMomId, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.lMomId = _is.read(this.lMomId, 0, false);
    }
}

package com.bi.musicstore.music.ZCOMM;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/**
 * WUP (JCE) struct of the music store: Request for one page of a category's songs, starting after lNextId (0: first page). Fields are written in tag order.
 */
public class MusicListReq extends JceStruct {
    public int iType = 0;
    public long lNextId = 0;

    public String className() {
        return "ZCOMM.MusicListReq";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(iType, 0);
        _os.write(lNextId, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.iType = _is.read(this.iType, 0, false);
        this.lNextId = _is.read(this.lNextId, 1, false);
    }
}

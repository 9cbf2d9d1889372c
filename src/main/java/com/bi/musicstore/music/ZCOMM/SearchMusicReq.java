package com.bi.musicstore.music.ZCOMM;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/**
 * WUP (JCE) struct of the music store: Search of songs by keyword. Fields are written in tag order.
 */
public class SearchMusicReq extends JceStruct {
    public String sKeyword = "";

    public String className() {
        return "ZCOMM.SearchMusicReq";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != sKeyword) {
            _os.write(sKeyword, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.sKeyword = _is.readString(0, false);
    }
}

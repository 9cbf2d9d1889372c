package com.bi.musicstore.music.ZCOMM;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/**
 * WUP (JCE) struct of the music store: Request for the music categories. Fields are written in tag order.
 */
public class MusicMenuReq extends JceStruct {


    public String className() {
        return "ZCOMM.MusicMenuReq";
    }

    @Override
    public void writeTo(JceOutputStream _os) {

    }

    @Override
    public void readFrom(JceInputStream _is) {

    }
}

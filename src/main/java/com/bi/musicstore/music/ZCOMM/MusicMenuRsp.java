/*
 * Holds the category list answer in JCE form, with sMsg under tag 0 and the MusicMenu entries
 * under tag 1. Either one is left out on write when it is null.
 */
package com.bi.musicstore.music.ZCOMM;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.List;

/**
 * WUP (JCE) struct of the music store: The music categories. Fields are written in tag order.
 */
public class MusicMenuRsp extends JceStruct {
    public String sMsg = "";
    public ArrayList<MusicMenu> vMenu = null;

    public String className() {
        return "ZCOMM.MusicMenuRsp";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != sMsg) {
            _os.write(sMsg, 0);
        }
        if (null != vMenu) {
            _os.write(vMenu, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.sMsg = _is.readString(0, false);
        List<MusicMenu> proto_vMenu = new ArrayList<>();
        // The one-element prototype tells the stream which element type to decode. A null result
        // leaves vMenu null instead of an empty list.
        proto_vMenu.add(new MusicMenu());
        List<MusicMenu> read_vMenu = _is.read(proto_vMenu, 1, false);
        this.vMenu = read_vMenu == null ? null : new ArrayList<>(read_vMenu);
    }
}

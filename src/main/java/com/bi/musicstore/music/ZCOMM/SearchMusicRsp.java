/*
 * Holds one page of search results in JCE form, with sMsg under tag 0 and the matching Music
 * entries under tag 1. writeTo skips either one when it is null.
 */
package com.bi.musicstore.music.ZCOMM;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.List;

/**
 * WUP (JCE) struct of the music store: Songs matching a search (one page). Fields are written in tag order.
 */
public class SearchMusicRsp extends JceStruct {
    public String sMsg = "";
    public ArrayList<Music> vMusic = null;

    public String className() {
        return "ZCOMM.SearchMusicRsp";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != sMsg) {
            _os.write(sMsg, 0);
        }
        if (null != vMusic) {
            _os.write(vMusic, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.sMsg = _is.readString(0, false);
        List<Music> proto_vMusic = new ArrayList<>();
        // The single Music in this list only tells the reader the element type. The decoded list
        // is copied into a new ArrayList, and a null result stays null.
        proto_vMusic.add(new Music());
        List<Music> read_vMusic = _is.read(proto_vMusic, 1, false);
        this.vMusic = read_vMusic == null ? null : new ArrayList<>(read_vMusic);
    }
}

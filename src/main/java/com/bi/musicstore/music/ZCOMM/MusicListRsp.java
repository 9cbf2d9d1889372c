package com.bi.musicstore.music.ZCOMM;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.List;

/**
 * WUP (JCE) struct of the music store: One page of songs; lNextId is the cursor of the next page, negative when there is none. Fields are written in tag order.
 */
public class MusicListRsp extends JceStruct {
    public String sMsg = "";
    public long lNextId = 0;
    public ArrayList<Music> vMusic = null;

    public String className() {
        return "ZCOMM.MusicListRsp";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != sMsg) {
            _os.write(sMsg, 0);
        }
        _os.write(lNextId, 1);
        if (null != vMusic) {
            _os.write(vMusic, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.sMsg = _is.readString(0, false);
        this.lNextId = _is.read(this.lNextId, 1, false);
        List<Music> proto_vMusic = new ArrayList<>();
        proto_vMusic.add(new Music());
        List<Music> read_vMusic = _is.read(proto_vMusic, 2, false);
        this.vMusic = read_vMusic == null ? null : new ArrayList<>(read_vMusic);
    }
}

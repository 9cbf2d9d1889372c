package com.bi.musicstore.music.ZCOMM;

import com.ai.fly.base.wup.VF.UserId;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/**
 * WUP (JCE) struct of the music store: Publishes a song the user uploaded. Fields are written in tag order.
 */
public class PostMusicReq extends JceStruct {
    public UserId tId = null;
    public Music tMusic = null;

    public String className() {
        return "ZCOMM.PostMusicReq";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != tId) {
            _os.write(tId, 0);
        }
        if (null != tMusic) {
            _os.write(tMusic, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.tId = (UserId) _is.read(new UserId(), 0, false);
        this.tMusic = (Music) _is.read(new Music(), 1, false);
    }
}

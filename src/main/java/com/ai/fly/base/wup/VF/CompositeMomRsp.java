package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.List;

/**
 * WUP (JCE) struct: the answer to CompositeMomReq: the page of moments and the cursor of the next
 * page (-1 when there is none).
 */
public class CompositeMomRsp extends JceStruct {
    static ArrayList<MomentWrap> cache_vMomWrap;

    public ArrayList<MomentWrap> vMomWrap = null;
    public long lNextId = 0;

    public String className() {
        return "VF.CompositeMomRsp";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != this.vMomWrap) {
            _os.write(this.vMomWrap, 0);
        }
        _os.write(this.lNextId, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        if (cache_vMomWrap == null) {
            cache_vMomWrap = new ArrayList<>();
            cache_vMomWrap.add(new MomentWrap());
        }
        List<MomentWrap> list = _is.read(cache_vMomWrap, 0, false);
        this.vMomWrap = list == null ? null : new ArrayList<>(list);
        this.lNextId = _is.read(this.lNextId, 1, false);
    }
}

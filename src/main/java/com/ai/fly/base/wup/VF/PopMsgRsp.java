/*
 * Wraps one list of PopMsgBase on JCE tag 0. readFrom decodes it with a static one-element
 * prototype list, and equals and hashCode compare only that list.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * WUP (JCE) struct: The pop-ups the app may show, in order. Fields are written in tag order 0..0.
 */
public class PopMsgRsp extends JceStruct implements Cloneable {
    /**
     * Created on the first readFrom and shared by every instance; its single PopMsgBase gives the
     * reader the element type.
     */
    static ArrayList<PopMsgBase> cache_vPopMsg;

    public ArrayList<PopMsgBase> vPopMsg = null;

    public PopMsgRsp() {
    }

    public String className() {
        return "VF.PopMsgRsp";
    }

    public String fullClassName() {
        return "com.ai.fly.base.wup.VF.PopMsgRsp";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // A null list writes nothing, which produces an empty struct.
        if (null != this.vPopMsg) {
            _os.write(this.vPopMsg, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        if (cache_vPopMsg == null) {
            cache_vPopMsg = new ArrayList<PopMsgBase>();
            cache_vPopMsg.add(new PopMsgBase());
        }
        this.vPopMsg = (ArrayList<PopMsgBase>) _is.read(cache_vPopMsg, 0, false);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Two responses are equal when JceUtil finds their lists equal.
        return JceUtil.equals(this.vPopMsg, ((PopMsgRsp) o).vPopMsg);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new int[]{JceUtil.hashCode(vPopMsg)});
    }
}

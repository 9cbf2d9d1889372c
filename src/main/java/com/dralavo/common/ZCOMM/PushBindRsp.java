package com.dralavo.common.ZCOMM;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/**
 * WUP (JCE) struct: push bind reply. It carries no fields; the result code of the bind is the
 * packet's code (ResponseWrapper.code).
 */
public class PushBindRsp extends JceStruct {

    public String className() {
        return "ZCOMM.PushBindRsp";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
    }

    @Override
    public void readFrom(JceInputStream _is) {
    }
}

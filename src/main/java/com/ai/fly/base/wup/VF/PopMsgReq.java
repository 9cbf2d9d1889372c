package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import java.util.Arrays;

/**
 * WUP (JCE) struct: Asks for the in-app pop-ups (app shadows) of the calling app; carries no fields
 * (the app version travels in the request headers).
 */
public class PopMsgReq extends JceStruct implements Cloneable {

    public PopMsgReq() {
    }

    public String className() {
        return "VF.PopMsgReq";
    }

    public String fullClassName() {
        return "com.ai.fly.base.wup.VF.PopMsgReq";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
    }

    @Override
    public void readFrom(JceInputStream _is) {
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o != null && getClass() == o.getClass());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new int[]{});
    }
}

/*
 * Holds a visibility flag on tag 0 and a list of MultiLangBase entries on tag 1. readFrom decodes
 * the list by handing the reader a one-element prototype list kept in a static field.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * WUP (JCE) struct: The feed languages on offer and whether the language button shows. Fields are written in tag order 0..1.
 */
public class MultiLangRsp extends JceStruct implements Cloneable {
    /**
     * Prototype list shared by every instance and built on the first readFrom; its single
     * MultiLangBase tells the reader which element type to decode.
     */
    static ArrayList<MultiLangBase> cache_vMultiLang;

    public boolean bBtnVisible = false;
    public ArrayList<MultiLangBase> vMultiLang = null;

    public MultiLangRsp() {
    }

    public String className() {
        return "VF.MultiLangRsp";
    }

    public String fullClassName() {
        return "com.ai.fly.base.wup.VF.MultiLangRsp";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // The boolean is always written, even when false; the list is written only when non-null,
        // so an unset list is absent from the stream.
        _os.write(this.bBtnVisible, 0);
        if (null != this.vMultiLang) {
            _os.write(this.vMultiLang, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // The current value is passed in as the fallback for a missing tag 0.
        this.bBtnVisible = _is.read(this.bBtnVisible, 0, false);
        if (cache_vMultiLang == null) {
            cache_vMultiLang = new ArrayList<MultiLangBase>();
            cache_vMultiLang.add(new MultiLangBase());
        }
        // The reader's result is cast unchecked to the prototype's element type.
        this.vMultiLang = (ArrayList<MultiLangBase>) _is.read(cache_vMultiLang, 1, false);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MultiLangRsp that = (MultiLangRsp) o;
        return JceUtil.equals(this.bBtnVisible, that.bBtnVisible)
                && JceUtil.equals(this.vMultiLang, that.vMultiLang);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new int[]{JceUtil.hashCode(bBtnVisible), JceUtil.hashCode(vMultiLang)});
    }
}

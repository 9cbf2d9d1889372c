package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/**
 * WUP (JCE) struct: Answer to a profile update: the base profile as stored. Fields are written in tag order.
 */
public class SetUserInfoRsp extends JceStruct {
    public UserBase tBase = new UserBase();

    public String className() {
        return "VF.SetUserInfoRsp";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != this.tBase) {
            _os.write(this.tBase, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.tBase = (UserBase) _is.read(new UserBase(), 0, false);
    }
}

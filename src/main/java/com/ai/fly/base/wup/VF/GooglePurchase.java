package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/**
 * WUP (JCE) struct: One Google Play purchase to verify: the app's package, the purchase token and the
 * product ids. Fields are written in tag order 0..2.
 */
public class GooglePurchase extends JceStruct {
    public String sPackageName = "";
    public String sPurchaseToken = "";
    public String sProductId = "";

    public String className() {
        return "VF.GooglePurchase";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != this.sPackageName) {
            _os.write(this.sPackageName, 0);
        }
        if (null != this.sPurchaseToken) {
            _os.write(this.sPurchaseToken, 1);
        }
        if (null != this.sProductId) {
            _os.write(this.sProductId, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.sPackageName = _is.readString(0, false);
        this.sPurchaseToken = _is.readString(1, false);
        this.sProductId = _is.readString(2, false);
    }
}

package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/**
 * WUP (JCE) struct: Request to verify a purchase: the buyer, the goods id and type, and the Google Play
 * purchase. Fields are written in tag order 0..3.
 */
public class VerifyPurchaseReq extends JceStruct {
    public UserId tId = null;
    public long lGoodsId = 0;
    public int iGoodsType = 0;
    public GooglePurchase tGgPurchase = null;

    public String className() {
        return "VF.VerifyPurchaseReq";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != this.tId) {
            _os.write(this.tId, 0);
        }
        _os.write(this.lGoodsId, 1);
        _os.write(this.iGoodsType, 2);
        if (null != this.tGgPurchase) {
            _os.write(this.tGgPurchase, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.tId = (UserId) _is.read(new UserId(), 0, false);
        this.lGoodsId = _is.read(this.lGoodsId, 1, false);
        this.iGoodsType = _is.read(this.iGoodsType, 2, false);
        this.tGgPurchase = (GooglePurchase) _is.read(new GooglePurchase(), 3, false);
    }
}

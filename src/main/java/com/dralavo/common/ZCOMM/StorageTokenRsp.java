package com.dralavo.common.ZCOMM;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/**
 * WUP (JCE) struct: answer of commui.getStorageToken: the Google Cloud Storage access token, the object name to upload under, the domain the object is served from, the bucket and the cache-control value of the object (tags 0 to 4).
 */
public class StorageTokenRsp extends JceStruct {
    public String sAccessToken = "";
    public String sFilename = "";
    public String sDomain = "";
    public String sBucketName = "";
    public String sCacheControl = "";

    public String className() {
        return "ZCOMM.StorageTokenRsp";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != this.sAccessToken) {
            _os.write(this.sAccessToken, 0);
        }
        if (null != this.sFilename) {
            _os.write(this.sFilename, 1);
        }
        if (null != this.sDomain) {
            _os.write(this.sDomain, 2);
        }
        if (null != this.sBucketName) {
            _os.write(this.sBucketName, 3);
        }
        if (null != this.sCacheControl) {
            _os.write(this.sCacheControl, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.sAccessToken = _is.readString(0, false);
        this.sFilename = _is.readString(1, false);
        this.sDomain = _is.readString(2, false);
        this.sBucketName = _is.readString(3, false);
        this.sCacheControl = _is.readString(4, false);
    }
}

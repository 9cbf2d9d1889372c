package com.dralavo.common.ZCOMM;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/**
 * WUP (JCE) struct: answer of commui.getSTS: temporary Aliyun OSS credentials (key id, key secret, security token), the OSS endpoint, the object name to upload under, the CDN domain the object is served from and the bucket (tags 0 to 6).
 */
public class STSRsp extends JceStruct {
    public String sAccessKeyId = "";
    public String sAccessKeySecret = "";
    public String sSecurityToken = "";
    public String sEndpoint = "";
    public String sFilename = "";
    public String sDomain = "";
    public String sBucketName = "";

    public String className() {
        return "ZCOMM.STSRsp";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != this.sAccessKeyId) {
            _os.write(this.sAccessKeyId, 0);
        }
        if (null != this.sAccessKeySecret) {
            _os.write(this.sAccessKeySecret, 1);
        }
        if (null != this.sSecurityToken) {
            _os.write(this.sSecurityToken, 2);
        }
        if (null != this.sEndpoint) {
            _os.write(this.sEndpoint, 3);
        }
        if (null != this.sFilename) {
            _os.write(this.sFilename, 4);
        }
        if (null != this.sDomain) {
            _os.write(this.sDomain, 5);
        }
        if (null != this.sBucketName) {
            _os.write(this.sBucketName, 6);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.sAccessKeyId = _is.readString(0, false);
        this.sAccessKeySecret = _is.readString(1, false);
        this.sSecurityToken = _is.readString(2, false);
        this.sEndpoint = _is.readString(3, false);
        this.sFilename = _is.readString(4, false);
        this.sDomain = _is.readString(5, false);
        this.sBucketName = _is.readString(6, false);
    }
}

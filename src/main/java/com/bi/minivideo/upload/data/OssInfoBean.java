package com.bi.minivideo.upload.data;

import com.yy.mobile.util.DontProguardClass;

import java.util.List;

/**
 * The upload-params answer: STS credentials of the bucket and, for each file to upload (cover
 * first, then video), the object name and the URL it is served under.
 */
@DontProguardClass
public class OssInfoBean {
    public DataBean data;

    @DontProguardClass
    public static class DataBean {
        public int code;
        public OssData data;
    }

    @DontProguardClass
    public static class OssData {
        public String securityToken;
        public String bucket;
        public String endpoint;
        public String accessKeyId;
        public String accessKeySecret;
        public String expiration;
        public String statusCode;
        public List<FileObj> fileObjs;
    }

    @DontProguardClass
    public static class FileObj {
        public String fileName;
        public String url;
    }
}

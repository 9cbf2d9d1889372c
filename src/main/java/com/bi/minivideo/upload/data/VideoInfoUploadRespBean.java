package com.bi.minivideo.upload.data;

import com.yy.mobile.util.DontProguardClass;

/**
 * The video-info publish answer: the server's code and message and, when the video was taken, the
 * id it was published under (resid) and its upload status.
 */
@DontProguardClass
public class VideoInfoUploadRespBean {
    public DataBean data;

    @DontProguardClass
    public static class DataBean {
        public int code;
        public String message;
        public ResultBean data;

        @DontProguardClass
        public static class ResultBean {
            public long resid;
            public int uploadedStatus;

            @Override
            public String toString() {
                return "ResultBean{resid=" + resid + ", uploadedStatus=" + uploadedStatus + "}";
            }
        }
    }
}

/*
 * Builds upload URLs. buildUploadUrl puts together an endpoint query from app id, resource type
 * code, uid and transcode flag, and takes the test host when a preference is set. resolveUploadUrl
 * maps PicServer endpoint strings to the address actually used.
 */
package com.ai.fly.utils;

import com.ai.fly.R;
import com.ai.fly.login.LoginService;

import app.common.util.PrefsUtil;

import tv.athena.core.axis.Axis;

public class UploadResourceUtil {

    /**
     * 获取图片上传地址
     */
    public static String getPictureUploadUrl() {
        // The uid comes from the login service in the registry; pictures are asked for without
        // immediate transcoding.
        long uid = Axis.Companion.getService(LoginService.class).getUid();
        return buildUploadUrl(uid, ResType.PICTURE, false);
    }

    /**
     * 将要统计的上传地址，转换成实际的地址
     *
     * @param url 统计地址
     * @return 实际地址
     */
    public static String resolveUploadUrl(String url) {
        // Matches the CDN and NORMAL PicServer strings exactly; any other input, including null,
        // gives null.
        if ("http://fileupload.uploadhost.example/fileupload".equals(url)) {   // CDN 上传方式
            return getPictureUploadUrl();
        } else if ("http://upload.uploadhost.example/uploader_bi.php".equals(url)) { // 传统上传方式
            return url + "?type=12&app=your_app_id&yyuid=";
        } else {
            return null;
        }
    }

    /**
     * 获取文件上传地址
     *
     * @param uid   uid
     * @param type  文件类型
     * @param trans 是否立即转码
     */
    public static String buildUploadUrl(long uid, ResType type, boolean trans) {
        StringBuilder builder = new StringBuilder();
        if (PrefsUtil.getBoolean(R.string.pref_key_is_test_address, false)) {
            builder.append("http://fileupload.testhost.example/fileupload");
        } else {
            builder.append("http://fileupload.uploadhost.example/fileupload");
        }
        // Example: uid 42, PICTURE and trans false give the query
        // ?app=your_app_id&ftype=1&uid=42&trans=0.
        builder.append("?app=").append("your_app_id");
        builder.append("&ftype=").append(type.mType);
        builder.append("&uid=").append(uid);
        builder.append("&trans=").append(trans ? 1 : 0);
        return builder.toString();
    }

    public enum ResType {
        TEXT(0),
        PICTURE(1),
        AUDIO(2),
        VIDEO(3),
        GZIP(4),
        DEFAULT(15),;

        /**
         * Numeric code written as the ftype parameter.
         */
        private int mType;

        ResType(int mType) {
            this.mType = mType;
        }
    }
}

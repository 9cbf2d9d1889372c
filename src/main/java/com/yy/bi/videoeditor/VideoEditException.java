package com.yy.bi.videoeditor;

import android.text.TextUtils;

import r.e.a.c_2;

/**
 * Carries a separate user-facing hint (uiTips) next to the regular exception message or cause.
 */
public class VideoEditException extends Exception {
    private String uiTips;//供上一层进行提示使用

    public VideoEditException(String uiTips, String message) {
        super(message);
        this.uiTips = uiTips;
    }

    public VideoEditException(String uiTips, Throwable cause) {
        super(cause);
        this.uiTips = uiTips;
    }

    public String getUiTips() {
        return uiTips;
    }

    @Override
    @c_2
    public String toString() {
        String info = super.toString();
        // Null or empty tips leave the standard form; otherwise the hint is put first, joined by a
        // comma.
        if(!TextUtils.isEmpty(uiTips)) {
            return uiTips + "," + info;
        }
        return info;
    }
}

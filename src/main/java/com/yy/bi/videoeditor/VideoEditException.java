/*
 * A checked exception for video editing that carries, besides the message or cause, a uiTips text
 * the layer above can show the user.
 */
package com.yy.bi.videoeditor;

import android.text.TextUtils;

import org.jetbrains.annotations.NotNull;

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
    @NotNull
    public String toString() {
        // With uiTips "a" and message "b", the result is "a," followed by the class name, ": " and
        // "b".
        String info = super.toString();
        // A null or empty uiTips leaves the standard Throwable text unchanged.
        if(!TextUtils.isEmpty(uiTips)) {
            return uiTips + "," + info;
        }
        return info;
    }
}

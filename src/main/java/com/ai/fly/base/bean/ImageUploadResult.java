package com.ai.fly.base.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The upload server's answer for one picture (JSON): its URL and size, ret below 0 on failure and a
 * message. res and exception are set by the uploader, not read from the answer.
 */
public class ImageUploadResult {
    @SerializedName("ret")
    public int ret;
    @SerializedName("msg")
    public String msg;
    @SerializedName("pic")
    public String pic;
    @SerializedName("width")
    public int width;
    @SerializedName("height")
    public int height;

    public transient boolean res;
    public transient Exception exception;

    /** The URL of the uploaded picture at its original size. */
    public String getOriginalUrl() {
        return pic;
    }
}

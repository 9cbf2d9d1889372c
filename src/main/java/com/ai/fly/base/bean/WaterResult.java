package com.ai.fly.base.bean;

import java.io.Serializable;

/**
 * The watermark the server hands out (r=vfly/getWaterFile): its name, the URL of its zip and the
 * zip's MD5, which also names the downloaded file ("<md5>.zip").
 */
public class WaterResult implements Serializable {

    public String name;

    public String url;

    public String md5;

    @Override
    public String toString() {
        return "WaterResult{name=" + name + ", url=" + url + ", md5=" + md5 + "}";
    }
}

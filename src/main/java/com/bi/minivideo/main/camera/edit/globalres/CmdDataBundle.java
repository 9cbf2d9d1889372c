package com.bi.minivideo.main.camera.edit.globalres;

import com.bi.minivideo.main.camera.record.lua.uitemplate.WebCMD;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * What a web component hands the web page activity: the page url and the command it answers. Each
 * bundle gets its own id, so an answer can be matched to the click that asked for it.
 */
public class CmdDataBundle implements Serializable {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public final int mId;
    public String url;
    public WebCMD cmd;

    public CmdDataBundle(String url, WebCMD cmd) {
        this.mId = NEXT_ID.getAndIncrement();
        this.url = url;
        this.cmd = cmd;
    }

    @Override
    public String toString() {
        return "CmdDataBundle{id=" + mId + ", url=" + url + ", cmd=" + cmd + "}";
    }
}

// Stand-in for com.yy.hiidostatis.defs.controller.HttpSendController (the Hiido statistics SDK, served by
// no public registry): the metrics sender; no run may reach the Hiido host, so it only keeps its cache folder.
package com.yy.hiidostatis.defs.controller;

import com.yy.hiidostatis.inner.AbstractConfig;

import java.io.File;

public class HttpSendController {
    public HttpSendController(AbstractConfig config, File cacheDir, int maxCount, int retry) {
        cacheDir.mkdirs();
    }
}

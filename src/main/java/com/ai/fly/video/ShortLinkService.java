package com.ai.fly.video;

import androidx.annotation.Keep;

import app.video.model.empty.ShortLinkResponse;

import h.b.i0;

@Keep
public interface ShortLinkService {

    /**
     * These are the values for the type argument of getShortLink.
     */
    int TYPE_MATERIAL = 1;
    int TYPE_VIDEO = 2;

    i0<ShortLinkResponse> getShortLink(int type, String content);
}

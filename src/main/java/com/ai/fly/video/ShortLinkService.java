/*
 * Declares an RxJava short-link lookup taking a type code, TYPE_MATERIAL or TYPE_VIDEO, plus a
 * content string.
 */
package com.ai.fly.video;

import androidx.annotation.Keep;

import app.video.model.empty.ShortLinkResponse;

import io.reactivex.Single;

@Keep
public interface ShortLinkService {

    int TYPE_MATERIAL = 1;
    int TYPE_VIDEO = 2;

    Single<ShortLinkResponse> getShortLink(int type, String content);
}

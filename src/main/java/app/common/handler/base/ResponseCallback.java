package app.common.handler.base;

import android.content.Intent;

import lib.tiktok.open.sdk.common.model.base.BaseResp;

/** Receives TikTok's answer read from an intent: a response, or an intent that carries none. */
public interface ResponseCallback {

    void onResp(BaseResp resp);

    void onErrorIntent(Intent intent);
}

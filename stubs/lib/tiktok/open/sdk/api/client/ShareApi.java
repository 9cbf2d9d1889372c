// Stand-in for the TikTok open SDK (not served by any registry): TikTok answers a share by starting the
// app's entry activity with the result in the intent; this reads it back. Only the members the app calls.
package lib.tiktok.open.sdk.api.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import lib.tiktok.open.sdk.common.model.base.BaseResp;
import lib.tiktok.open.sdk.common.model.handler.ShareEventHandler;
import lib.tiktok.open.sdk.common.share.model.ShareResp;

public class ShareApi {

    /** The extras of TikTok's answer: the response type (4: share), its error code, sub code and message. */
    public static final String EXTRA_TYPE = "tiktok_open_type";
    public static final String EXTRA_ERROR_CODE = "tiktok_open_error_code";
    public static final String EXTRA_SUB_ERROR_CODE = "tiktok_open_sub_error_code";
    public static final String EXTRA_ERROR_MSG = "tiktok_open_error_msg";

    private final Activity activity;

    public ShareApi(Activity activity) {
        this.activity = activity;
    }

    /** Hands TikTok's answer to the handler; an intent without one goes to onErrorIntent (false). */
    public boolean handleIntent(Intent intent, ShareEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (handler == null) {
            return false;
        }
        if (extras == null || !extras.containsKey(EXTRA_TYPE)) {
            handler.onErrorIntent(intent);
            return false;
        }
        int type = extras.getInt(EXTRA_TYPE);
        BaseResp resp = type == ShareResp.TYPE ? new ShareResp() : new BaseResp();
        resp.type = type;
        resp.errorCode = extras.getInt(EXTRA_ERROR_CODE);
        resp.errorMsg = extras.getString(EXTRA_ERROR_MSG);
        if (resp instanceof ShareResp) {
            ((ShareResp) resp).subErrorCode = extras.getInt(EXTRA_SUB_ERROR_CODE);
        }
        handler.onResp(resp);
        return true;
    }
}

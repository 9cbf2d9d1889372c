package app.common.share;

import android.os.Bundle;

import app.common.handler.base.ResponseCallback;
import app.common.handler.base.ResponseHandler;
import lib.tiktok.open.sdk.common.model.base.BaseResp;
import lib.tiktok.open.sdk.common.share.model.ShareResp;

/**
 * Reads TikTok's answer to a share (type 4) from its extras: error code (0 success), sub code and
 * message; other types become a plain response of that type.
 */
public class ShareResponseHandler implements ResponseHandler {

    public static final int TYPE_SHARE_RESPONSE = 4;
    public static final String KEY_ERROR_CODE = "_bytedance_params_error_code";
    public static final String KEY_ERROR_MSG = "_bytedance_params_error_msg";
    public static final String KEY_SUB_ERROR_CODE = "_aweme_open_sdk_params_sub_error_code";

    @Override
    public boolean handle(int type, Bundle bundle, ResponseCallback callback) {
        if (bundle == null || callback == null) {
            return false;
        }
        BaseResp resp = type == TYPE_SHARE_RESPONSE ? new ShareResp() : new BaseResp();
        resp.type = type;
        resp.errorCode = bundle.getInt(KEY_ERROR_CODE);
        resp.errorMsg = bundle.getString(KEY_ERROR_MSG);
        if (resp instanceof ShareResp) {
            ((ShareResp) resp).subErrorCode = bundle.getInt(KEY_SUB_ERROR_CODE);
        }
        callback.onResp(resp);
        return true;
    }
}

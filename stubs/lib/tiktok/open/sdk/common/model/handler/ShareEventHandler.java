// Stand-in for the TikTok open SDK (not served by any registry): TikTok answers a share by starting the
// app's entry activity with the result in the intent; the app's share router reads it back. Only the
// members the app calls.
package lib.tiktok.open.sdk.common.model.handler;

import app.common.handler.base.ResponseCallback;
import lib.tiktok.open.sdk.common.model.base.BaseReq;

public interface ShareEventHandler extends ResponseCallback {
    void onReq(BaseReq req);
}

// Stand-in for the TikTok open SDK (not served by any registry): TikTok answers a share by starting the
// app's entry activity with the result in the intent; this reads it back. Only the members the app calls.
package lib.tiktok.open.sdk.common.model.handler;

import android.content.Intent;

import lib.tiktok.open.sdk.common.model.base.BaseReq;
import lib.tiktok.open.sdk.common.model.base.BaseResp;

public interface ShareEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);

    void onErrorIntent(Intent intent);
}

// Stand-in for the TikTok open SDK (not served by any registry): TikTok answers a share by starting the
// app's entry activity with the result in the intent; this reads it back. Only the members the app calls.
package lib.tiktok.open.sdk.common.share.model;

import lib.tiktok.open.sdk.common.model.base.BaseResp;

public class ShareResp extends BaseResp {
    public static final int TYPE = 4;
    /** TikTok's detail code of a failed share (e.g. 20013 cancelled). */
    public int subErrorCode;
}

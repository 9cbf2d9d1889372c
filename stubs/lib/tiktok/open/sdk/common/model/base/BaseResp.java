// Stand-in for the TikTok open SDK (not served by any registry): TikTok answers a share by starting the
// app's entry activity with the result in the intent; this reads it back. Only the members the app calls.
package lib.tiktok.open.sdk.common.model.base;

public class BaseResp {
    /** The response type; 4 is a share. */
    public int type;
    /** 0 success, -1 unknown error, -2 cancelled, -3 send failed, -4 denied, -5 unsupported. */
    public int errorCode;
    public String errorMsg;
}

// Stand-in for the maker's push SDK FCM receiver (com.yy.pushsvc.thirdparty.PushFirebaseMessagingService),
// which no registry serves: only the flag it shares with RegisterFcm (whether an FCM token was handled).
package com.yy.pushsvc.thirdparty;

public class PushFirebaseMessagingService {
    private static volatile boolean dealFcmToken;

    public static boolean isDealFcmToken() {
        return dealFcmToken;
    }

    public static void setDealFcmToken(boolean deal) {
        dealFcmToken = deal;
    }
}

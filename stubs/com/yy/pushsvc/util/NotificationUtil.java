// Stand-in for the maker's push SDK notification helper (com.yy.pushsvc.util.NotificationUtil), which no
// registry serves: the notification id of a message id, and cancelling one.
package com.yy.pushsvc.util;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationUtil {
    public static int createNotificationId(long msgId) {
        return (int) (msgId ^ (msgId >>> 32));
    }

    public static void cancleNotification(Context context, int id) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(id);
        }
    }
}

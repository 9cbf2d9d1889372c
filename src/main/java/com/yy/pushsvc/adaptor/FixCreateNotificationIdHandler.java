/*
 * On Android O and later, registers a notification channel with default importance, whose name and
 * description come from string resources. The channel id is the app key from AppRuntimeUtil in
 * decimal form. Below O nothing happens.
 */
package com.yy.pushsvc.adaptor;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.yy.pushsvc.core.R;
import com.yy.pushsvc.util.AppRuntimeUtil;

public class FixCreateNotificationIdHandler implements IFixHandler {

    private Context context;

    public FixCreateNotificationIdHandler(Context context) {
        this.context = context;
    }

    @Override
    public void fixed(Object[] args) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.channel_name);
            String description = context.getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            int appKey = AppRuntimeUtil.getAppKey(context);
            // The id is the app key as text, for example an app key of 1234 gives channel id
            // "1234".
            NotificationChannel channel = new NotificationChannel(String.valueOf(appKey), name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}

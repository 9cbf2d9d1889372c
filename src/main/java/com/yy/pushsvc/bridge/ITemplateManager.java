package com.yy.pushsvc.bridge;

import android.content.Context;

import com.yy.pushsvc.model.NotifyInfo;

/**
 * The push SDK's notification template manager, as the message dispatcher uses it: shows a message
 * as the SDK's own default notification.
 */
public interface ITemplateManager {
    void showDefaultNotification(Context context, NotifyInfo info);
}

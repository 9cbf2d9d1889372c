package com.yy.pushsvc.bridge;

/**
 * Holds the callbacks the app hands the push SDK at init (messages, token) and the template manager
 * that shows notifications, for the SDK's dispatchers and registrations to reach them.
 */
public class YYPushCallBackManager {
    private static final YYPushCallBackManager INSTANCE = new YYPushCallBackManager();

    private volatile IPushCallback pushCallback;
    private volatile IYYPushTokenCallback pushTokenCallBack;
    private volatile ITemplateManager templateManager;

    public static YYPushCallBackManager getInstance() {
        return INSTANCE;
    }

    public IPushCallback getPushCallback() {
        return pushCallback;
    }

    public void setPushCallback(IPushCallback callback) {
        pushCallback = callback;
    }

    public IYYPushTokenCallback getPushTokenCallBack() {
        return pushTokenCallBack;
    }

    public void setPushTokenCallBack(IYYPushTokenCallback callback) {
        pushTokenCallBack = callback;
    }

    public ITemplateManager getTemplateManager() {
        return templateManager;
    }

    public void setTemplateManager(ITemplateManager manager) {
        templateManager = manager;
    }
}

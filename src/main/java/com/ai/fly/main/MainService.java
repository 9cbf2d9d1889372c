/*
 * Declares app-level entry points: startup, navigation into web, chat, playback and recording
 * screens, plus build time and a simple user profile.
 */
package com.ai.fly.main;

import android.content.Context;

import androidx.annotation.Keep;

import app.profile.PushSimpleUserProfile;

/**
 * The annotation keeps the name that MainService$$AxisBinder binds.
 */
@Keep // 需要类名不被混淆
public interface MainService {

    /**
     * APP启动
     */
    void start(Context context, String id);

    void toJssdkWebView(Context context, String url);

    void toLuLuChatChannelList(Context context, long tagId, String title);

    void toLuLuChatPlayVideo(Context context, long id);

    void toRecordActivity(Context context);

    String getBuildTime();

    PushSimpleUserProfile getSimpleUserProfile();

}

/*
 * Implemented by the host. MSServices.bizService gets it from the registered factory, and the
 * property is null if creation throws.
 */
package com.bi.musicstore.music

import android.app.Activity

/**
 * 业务相关接口集合
 * 目前有：去登录页面(比如点击收藏按钮时，发现没有登录，则启动登录页面)、登录状态接口(判断是否已登录)
 * 反馈页面
 */
interface IBizService {

    /**
     * 启动登录界面，由业务侧实现
     */
    fun gotoLoginPage(activity: Activity)

    fun isLogin(): Boolean

    fun gotoFeedbackActivity(activity: Activity, musicItem: MusicItem)
}

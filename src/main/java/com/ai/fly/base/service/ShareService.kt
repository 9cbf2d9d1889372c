package com.ai.fly.base.service

import android.content.Intent

import androidx.annotation.Keep

import com.ai.fly.base.bean.WhatsAppShareListener

/**
 *@function 提供的功能：分享接口
 */
@Keep
interface ShareService {

    /**
     *@function 保存分享的app包名
     *@param shareName 分享的app包名
     */
    fun saveShareList(shareName: String?)

    /**
     *@function 根据安装的包名，过滤本地的分享app列表
     *@param installedAppList 安装的app包名列表
     */

    fun getShareList(installedAppList: List<String>?): List<String>

    /**
     *@function 注册WhatsApp 分享的监听
     *@param listener 分享结果监听
     */
    fun registerWhatsAppShareListener(listener: WhatsAppShareListener?)

    /**
     *@function 取消注册WhatsApp 分享的监听
     */
    fun unRegisterWhatsAppShareListener(listener: WhatsAppShareListener?)

    /**
     * @function 处理Activity的结果
     * @param resultCode Activity的结果码
     * @param data Activity的数据
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

}

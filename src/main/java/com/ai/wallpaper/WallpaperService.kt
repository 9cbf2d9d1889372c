package com.ai.wallpaper

import android.content.Context
import androidx.annotation.Keep

@Keep
interface WallpaperService{

    /**
     * 初始化
     */
    fun init(context: Context)

    /**
     * 设置视频为壁纸
     * @param url 视频地址
     * @param volume 设置音量
     */
    fun setVideoWallpaper(context: Context,url : String,volume:Float)

    /**
     * 设置视频为壁纸
     * @param url 视频地址
     */
    fun setVideoWallpaper(context: Context,url : String)

    /**
     * 通过视频的宽和高 获取显示宽和高
     */
    fun getVideoOptionWH(videoWidth:Int,videoHeight:Int): Array<Int>

}

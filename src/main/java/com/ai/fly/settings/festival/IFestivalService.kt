/*
 * Declares the festival reminder operations: reading and setting an on/off flag, checking for and
 * appending a reminder tag, adding or removing festivals with an optional context and callback,
 * observing the festival list as LiveData, and an integer-valued calendar account check.
 */
package com.ai.fly.settings.festival

import android.content.Context
import androidx.annotation.Keep
import androidx.lifecycle.LiveData
import holiday.calendar.model.HolidayItem

@Keep
interface IFestivalService {
    
    /**
     * 是否开启节日提醒
     */
    fun indiaFestivalReminderOpen(): Boolean
    
    /**
     * 设置节日提醒开关
     */
    fun setIndiaFestivalReminderOpen(open: Boolean)
    
    /**
     * 是否带有节日提醒标记
     */
    fun hasIndiaFestivalReminderTag(tag: String): Boolean
    
    /**
     * 追加节日提醒标记
     */
    fun appendIndiaFestivalReminderTag(tagName: String): String
    
    /**
     * 添加印度节日
     */
    fun addIndiaFestival(context: Context?, callback: FestivalCallback?)
    
    /**
     * 删除印度节日
     */
    fun removeIndiaFestival(context: Context?, callback: FestivalCallback?)
    
    /**
     * 节日列表
     */
    fun getFestivalLiveData(): LiveData<List<HolidayItem>>
    
    /**
     * 检查日历账户
     */
    fun checkCalendarAccount(context: Context?): Int
    
    /**
     * 节日操作回调
     */
    interface FestivalCallback {
    
    }
}

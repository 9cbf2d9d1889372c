/*
 * A serializable settings bean for the channel module. Most fields start as null or false, while
 * the theme, the service class and the deep-link string have defaults.
 */
package com.obdelia.luluchatchannel.service

import app.channel.api.ChannelApi
import app.channel.api.ChannelApiImpl
import com.obdelia.luluchatchannel.R
import f.s.channel.StatisticReporter
import java.io.Serializable

class ChannelOption : Serializable {
    var gslbAppId: String? = null
    var version:String? = null
    var isDebug: Boolean = false
    var deviceId: String? = null
    var agent: String? = null
    var cacheDir: String? = null
    var activityThemeStyle = R.style.ChannelAppTheme
    var country: String? = null
    /**
     * Defaults to ChannelApiImpl and accepts any ChannelApi subclass.
     */
    var channelService: Class<out ChannelApi?> = ChannelApiImpl::class.java
    /**
     * Stays null until a StatisticReporter subclass is assigned.
     */
    var statisticClass:Class<out StatisticReporter?>? = null
    var gpDeepLink = "https://go.onelink.me/ONELINK_TEMPLATE/LINK_ID"
}

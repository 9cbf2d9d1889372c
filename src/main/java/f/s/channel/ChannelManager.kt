/*
 * Holds the channel option and builds the ChannelApi service and StatisticReporter on first read,
 * by reflection from classes that the option names. The option must be set before either getter is
 * read: until then, both getters return null and try again on the next read.
 */
package f.s.channel

import android.app.Application
import com.obdelia.luluchatchannel.service.ChannelOption
import app.channel.api.ChannelApi

object ChannelManager {
    @JvmStatic
    var option: ChannelOption? = null
        set(value) {
            synchronized(this) {
                field = value
            }
        }
    var application: Application? = null

    @JvmStatic
    @Volatile
    var service: ChannelApi? = null
        get() {
            if (null != field) {
                return field
            }
            // The check above skips the lock once a value exists; this second check, under the
            // lock, stops two threads that both saw null from each creating an instance.
            synchronized(this) {
                if (null == field) option?.let {
                    try {
                        field = it.channelService.newInstance() as ChannelApi
                    } catch (e: Exception) {
                        // Any failure here, including the cast to ChannelApi, becomes a
                        // RuntimeException that names the class.
                        throw RuntimeException("newInstance from ${it.channelService} failed!")
                    }
                }
            }
            return field
        }

    @JvmStatic
    @Volatile
    var statistic: StatisticReporter? = null
        get() {
            if (null != field) {
                return field
            }
            synchronized(this) {
                if (null == field) option?.let {
                    try {
                        // A null statisticClass leaves statistic null, and it is tried again on
                        // each read.
                        field = it.statisticClass?.newInstance()
                    } catch (e: Exception) {
                        throw RuntimeException("newInstance from ${it.statisticClass} failed!")
                    }
                }
            }
            return field
        }
}

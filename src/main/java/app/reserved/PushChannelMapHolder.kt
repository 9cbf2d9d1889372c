/*
 * Holds the single shared ChannelIdMap that PushTokenBinder reads to set a request's platform.
 */
package app.reserved

import com.ai.fly.push.ChannelIdMap

object PushChannelMapHolder {
    val channelIdMap = ChannelIdMap()

}

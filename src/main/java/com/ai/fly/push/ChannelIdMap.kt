/*
 * Prefills a String-to-Int map with three fixed channel name entries.
 */
package com.ai.fly.push

class ChannelIdMap : HashMap<String, Int>() {
    init {
        put("FCM", 6)
        put("Xiaomi", 3)
        put("HUAWEI", 5)
    }
}

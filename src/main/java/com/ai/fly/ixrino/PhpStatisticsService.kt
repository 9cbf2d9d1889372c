/*
 * Declares event reporting with an event key and string properties.
 */
package com.ai.fly.ixrino

import androidx.annotation.Keep

@Keep
interface PhpStatisticsService {

    fun onEvent(key: String, map: Map<String, String>)
}

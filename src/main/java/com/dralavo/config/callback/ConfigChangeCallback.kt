package com.dralavo.config.callback

import androidx.annotation.Keep

/**
 * Kept from shrinking so implementations keep matching this interface.
 */
@Keep
interface ConfigChangeCallback {
    /**
     * Only the changed key is passed, not its value.
     */
    fun keyChanged(key: String)
}

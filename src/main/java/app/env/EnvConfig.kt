/*
 * Declares how to query debug mode, build time and a Context.
 */
package app.env

import android.content.Context

interface EnvConfig {
    fun isDebug(): Boolean
    fun getBuildTime(): Long
    fun getContext(): Context

    class Constants {

    }

    companion object Holder {

    }
}

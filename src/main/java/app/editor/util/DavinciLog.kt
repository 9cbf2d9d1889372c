package app.editor.util

import app.log.Logger

/**
 * Log entry point of the image editor (davinci); writes through the app's logger.
 */
object DavinciLog {
    @JvmStatic
    fun logDebug(tag: String, msg: String) {
        Logger.debug(tag, msg)
    }

    @JvmStatic
    fun logInfo(tag: String, msg: String) {
        Logger.info(tag, msg)
    }

    @JvmStatic
    fun logError(tag: String, msg: String) {
        Logger.error(tag, msg)
    }
}

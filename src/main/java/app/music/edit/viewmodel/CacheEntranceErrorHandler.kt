/*
 * Logs a failure to load cached entrance data under the VideoEditViewModel tag.
 */
package app.music.edit.viewmodel

import com.yy.mobile.util.log.MLog
import io.reactivex.functions.Consumer

class CacheEntranceErrorHandler : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        MLog.error("VideoEditViewModel", "Load Cache Entrance Data Failed!", t)
    }
}

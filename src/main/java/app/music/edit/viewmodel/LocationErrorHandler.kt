/*
 * Logs a failed location request as a warning, including the throwable's cause and message.
 */
package app.music.edit.viewmodel

import app.log.Logger
import io.reactivex.functions.Consumer

class LocationErrorHandler : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        Logger.warn("VideoEditViewModel", "requestLocation error, cause=${t.cause}, message=${t.message}")
    }
}

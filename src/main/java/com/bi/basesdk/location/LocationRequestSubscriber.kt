/*
 * Supplies the subscribe step of an RxJava Single that yields one Location. Callers must set
 * locationManager and providers before subscription, since both are lateinit. With useCache it
 * tries cached fixes in the order network, passive, GPS and stops at the first hit. On a miss, or
 * without the cache, it registers live listeners on each listed provider among those three and
 * arms a 15-second timeout on the main dispatcher.
 */
package com.bi.basesdk.location

import android.location.Location
import android.location.LocationManager
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import app.log.Logger
import tv.athena.util.coroutines.CoroutinesHelper
import tv.athena.util.taskexecutor.CoroutinesTask

class LocationRequestSubscriber<T> : SingleOnSubscribe<Location> {
    lateinit var locationManager: LocationManager
    var useCache = false
    lateinit var providers: List<String>
    override fun subscribe(emitter: SingleEmitter<Location>) {
        if (useCache) {
            if (LocationHelper.emitLastKnownLocation(
                    locationManager,
                    emitter,
                    LocationManager.NETWORK_PROVIDER,
                    providers
                )
            ) {
                return
            }
            if (LocationHelper.emitLastKnownLocation(
                    locationManager,
                    emitter,
                    LocationManager.PASSIVE_PROVIDER,
                    providers
                )
            ) {
                return
            }
            if (LocationHelper.emitLastKnownLocation(
                    locationManager,
                    emitter,
                    LocationManager.GPS_PROVIDER,
                    providers
                )
            ) {
                return
            }
        }
        // Each call is stored in its own val before the || test, so every listed provider gets a
        // listener instead of only the first that succeeds.
        val requested1 = LocationHelper.requestProviderUpdates(
            locationManager,
            emitter,
            LocationManager.NETWORK_PROVIDER,
            providers
        )
        val requested2 = LocationHelper.requestProviderUpdates(
            locationManager,
            emitter,
            LocationManager.PASSIVE_PROVIDER,
            providers
        )
        val requested3 = LocationHelper.requestProviderUpdates(
            locationManager,
            emitter,
            LocationManager.GPS_PROVIDER,
            providers
        )
        if (requested1 || requested2 || requested3) {
            // On timeout, the task unregisters the listeners and errors the emitter with type 13,
            // but only if the subscriber has not disposed it.
            val task = CoroutinesHelper.createTask {
                Logger.error("LocationHelper", "requestLocation timeout 15000")
                LocationHelper.removeLocationListeners(locationManager)
                if (!emitter.isDisposed) {
                    emitter.onError(LocationHelper.LocationException(13, "location timeout"))
                }
            }
            // The task is set to run on main before runDelay schedules it 15000 ms out. The
            // returned handle is kept so that a fix arriving first can cancel it.
            task.runOn(CoroutinesTask.MAIN)
            LocationHelper.timeoutCallback = task.runDelay(15_000L)
        } else {
            // When no provider could be registered, the Single fails at once with type 14.
            emitter.onError(LocationHelper.LocationException(14, "location timeout"))
        }
    }
}

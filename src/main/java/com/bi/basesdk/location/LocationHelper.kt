/*
 * Shared singleton that drives one-shot location requests feeding an RxJava SingleEmitter.
 * emitLastKnownLocation answers at once from a provider's cached fix. requestProviderUpdates
 * registers a OnceLocationListener per listed provider and records it in listeners. When the first
 * fix arrives, it succeeds the emitter and removeLocationListeners unregisters every recorded
 * listener and cancels timeoutCallback. The listener list and timeout handle live in the object,
 * so every request made through it shares them.
 */
package com.bi.basesdk.location

import android.annotation.SuppressLint
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import io.reactivex.SingleEmitter
import app.log.Logger
import kotlinx.coroutines.Job as TimeoutHandle

object LocationHelper {
    private val listeners = ArrayList<LocationListener>()

    /**
     * Converts degrees to micro-degrees, truncated toward zero by toLong; e.g. 31.2304567 becomes
     * 31230456 and -0.5000005 becomes -500000.
     */
    fun getLatitudeMicro(location: Location) = (location.latitude * 1000_000).toLong()

    fun getLongitudeMicro(location: Location) = (location.longitude * 1000_000).toLong()

    /**
     * Assigned by the subscriber once the timeout is scheduled, and cancelled in
     * removeLocationListeners so an early fix stops the timeout error.
     */
    var timeoutCallback: TimeoutHandle? = null

    /**
     * 定位
     */
    @SuppressLint("MissingPermission")
    fun requestProviderUpdates(
        locationManager: LocationManager,
        emitter: SingleEmitter<Location>,
        provider: String,
        providers: List<String>
    ): Boolean {
        // A provider missing from providers is skipped and false is returned. A minimum time of 0
        // and a minimum distance of 0 let the first update arrive as soon as the provider has one.
        return if (providers.contains(provider)) {
            Logger.info("LocationHelper", "requestLocationUpdates $provider")
            OnceLocationListener(emitter, locationManager).apply {
                listeners.add(this)
                locationManager.requestLocationUpdates(provider, 0, 0f, this)
            }
            true
        } else {
            false
        }
    }

    /**
     * 返回缓存
     */
    @SuppressLint("MissingPermission")
    fun emitLastKnownLocation(
        locationManager: LocationManager,
        emitter: SingleEmitter<Location>,
        provider: String,
        providers: List<String>
    ): Boolean {
        Logger.info("LocationHelper", "emitterLocationCache $provider, providers = $providers")
        // The cache is read only for listed providers. A null from getLastKnownLocation makes the
        // method return false, so the caller tries the next provider.
        val cache = if (providers.contains(provider)) {
            locationManager.getLastKnownLocation(provider)
        } else {
            null
        }
        cache?.let {
            Logger.info("LocationHelper", "getLastKnownLocation $provider, $it")
            emitter.onSuccess(it)
            return true
        }
        return false
    }

    private fun onLocationUpdate(location: Location) {

    }

    /**
     * Unregisters every recorded listener, then clears the list, so a second call only logs size 0
     * and cancels the timeout again.
     */
    fun removeLocationListeners(locationManager: LocationManager) {
        Logger.info("LocationHelper", "removeLocationListener size = " + listeners.size)
        listeners.forEach { locationManager.removeUpdates(it) }
        listeners.clear()
        timeoutCallback?.cancel()
    }

    open class LoggingLocationListener : LocationListener {
        override fun onLocationChanged(location: Location) {
            Logger.info("LocationHelper", "onLocationChanged $location")
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle) {
            Logger.info(
                "LocationHelper",
                "onStatusChanged provider = $provider, status = $status, extras = $extras"
            )
        }

        override fun onProviderEnabled(provider: String) {
            Logger.info("LocationHelper", "onProviderEnabled provider = $provider")
        }

        override fun onProviderDisabled(provider: String) {
            Logger.info("LocationHelper", "onProviderDisabled provider = $provider")
        }
    }

    /**
     * Success goes to the emitter it was created with, and it removes all listeners through that
     * emitter's LocationManager.
     */
    class OnceLocationListener(
        val emitter: SingleEmitter<Location>,
        val locationManager: LocationManager
    ) : LoggingLocationListener() {

        override fun onLocationChanged(location: Location) {
            super.onLocationChanged(location)
            // The emitter gets the fix first. Removing every listener afterwards, not just this
            // one, stops the other providers registered for the same request.
            onLocationUpdate(location)
            emitter.onSuccess(location)
            removeLocationListeners(locationManager)
        }
    }

    /**
     * type carries a numeric code: 13 for the timeout and 14 when no provider could be registered.
     */
    data class LocationException(val type: Int, override val message: String) : RuntimeException(message)
}

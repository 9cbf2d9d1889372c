/*
 * Copies a location's coordinates, as returned by LocationHelper's micro getters, into localVideo
 * as strings.
 */
package app.music.edit.viewmodel

import android.location.Location
import com.bi.basesdk.location.LocationHelper
import com.bi.minivideo.opt.LocalVideo
import io.reactivex.functions.Consumer

class LocationConsumer : Consumer<Location> {

    /**
     * Must be assigned before accept runs, or reading it throws.
     */
    lateinit var localVideo: LocalVideo

    override fun accept(t: Location) {
        localVideo.locationLatitude = LocationHelper.getLatitudeMicro(t).toString()
        localVideo.locationLongitude = LocationHelper.getLongitudeMicro(t).toString()
    }
}

/*
 * Implements the editor service registered with the Axis service registry: init configures SkyLog
 * and subscribes a model listener to the Venus resource service, and startProHomeActivity opens
 * ProMaterialHomeActivity. The listener is created when the instance is constructed. It first
 * pushes any already-loaded model paths for five model types into SkyApi, then receives later load
 * results through its callbacks. Each non-empty path array goes through setSdk, which routes it to
 * the matching SkyApi setter by type name; empty or failed loads are only logged.
 */
package com.ai.material.pro

import android.content.Context

import com.ai.material.IVideoEditor3Service
import com.ai.material.pro.ui.home.ProMaterialHomeActivity
import com.dralavo.venus.VenusResourceService
import com.yy.skymedia.SkyApi
import com.yy.skymedia.SkyLog

import app.venus.VenusCallback

import app.log.Logger

import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis

@ServiceRegister(serviceInterface = IVideoEditor3Service::class)
class VideoEditor3Impl : IVideoEditor3Service {

    companion object {
        private const val TAG = "com.ai.material.pro.VideoEditor3Impl"
    }

    val venusResourceListener = object : VenusCallback {

        private val NEED_VENUS_TYPE =
            arrayOf("venus", "sky", "segment", "clothes", "hair")

        init {
            // apply models that are already loaded
            Axis.getService(VenusResourceService::class.java)?.getVenusModelHadLoadList(
                *NEED_VENUS_TYPE
            )?.let {
                // Entries with null or empty path arrays are only logged; the rest go to setSdk.
                for (entry in it.entries) {
                    if (null == entry.value || entry.value.isEmpty()) {
                        Logger.error(TAG, "type = ${entry.key} is not ready")
                    } else {
                        setSdk(entry.key, entry.value)
                    }
                }
            }
        }

        // Reports the same five types that setSdk maps.
        override fun validModelTypeList(): Array<String>? = NEED_VENUS_TYPE

        override fun onSingleVenusLoading(modelType: String, progress: Float) {
        }

        override fun onSingleVenusSuccess(modelType: String, paths: Array<String>?) {
            if (paths.isNullOrEmpty()) {
                Logger.error(TAG, "type = $modelType is not ready")
            } else {
                setSdk(modelType, paths)
            }
        }

        override fun onSingleVenusFail(modelType: String, e: Throwable?) {
            Logger.error(TAG, "type = $modelType throw exception : ${e?.localizedMessage}")
        }
    }

    private fun setSdk(modelType: String, paths: Array<String>) {
        Logger.info(TAG, "SkyApi set $modelType : ${paths.joinToString()}")
        // Unrecognized type names fall through with no effect, after the log line above.
        when (modelType) {
            "venus" -> {
                SkyApi.setVenusFaceModelPaths(paths)
            }
            "segment" -> {
                SkyApi.setVenusSegmentModelPaths(paths)
            }
            "sky" -> {
                SkyApi.setVenusSkyModelPaths(paths)
            }
            "clothes" -> {
                SkyApi.setVenusClothesModelPaths(paths)
            }
            "hair" -> {
                SkyApi.setVenusHairModelPaths(paths)
            }
        }
    }

    override fun init() {
        // The level is passed as is, and SDK log output is routed to SkyLogImpl.
        SkyLog.setLevel(4)
        SkyLog.setOnLogCallback(SkyLogImpl())

        val venusResourceService =
            Axis.getService(VenusResourceService::class.java)
        if (venusResourceService != null) {
            // Without this service, neither the preload nor later callbacks supply model paths;
            // only an error is logged.
            venusResourceService.register(venusResourceListener)
        } else {
            Logger.error(TAG, "videoeditor3 need venus!")
        }
    }

    override fun startProHomeActivity(context: Context) {
        ProMaterialHomeActivity.launch(context)
    }
}

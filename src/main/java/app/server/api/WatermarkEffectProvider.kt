/*
 * Provides watermarking and the editor button view for the video editor. loadIndexes and loadItems
 * accept untyped sessions and act only on an EffectEngine or a SkyTimeline; any other object
 * yields an empty list. On the SkyTimeline path, a text watermark carrying the app name and user
 * ID is added as an effect, and its location parameter is keyed over time. createView chooses the
 * button layout according to which app package AppService reports.
 */
package app.server.api

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ai.fly.R
import com.ai.fly.login.LoginService
import com.bi.basesdk.AppService
import com.yy.skymedia.SkyApi
import com.yy.skymedia.SkyCurve
import com.yy.skymedia.SkyEffect
import com.yy.skymedia.SkyEffectDescriptor
import com.yy.skymedia.SkyTimeline

import app.filecache.WaterMaskUtil
import app.ar.filter.EffectEngine
import app.jalvevan.ViewFactory

import app.log.Logger

import tv.athena.core.axis.Axis
import tv.athena.util.RuntimeInfo

class WatermarkEffectProvider : ViewFactory {

    /**
     * Delegates to WaterMaskUtil, passing the logged-in uid as text; the returned indexes come
     * from that utility.
     */
    override fun loadIndexes(playerFilterSessionWrapper: Any, duration: Int): List<Int> {
        return if (playerFilterSessionWrapper is EffectEngine) {
            val waterMaskUtil = WaterMaskUtil.getInstance()
            waterMaskUtil.addWatermarkForDuration(playerFilterSessionWrapper,
                    RuntimeInfo.getAppContext(),
                    Axis.getService(LoginService::class.java)!!.uid.toString(),
                    duration)
        } else mutableListOf()
    }

    override fun loadItems(skyTimeline: Any, duration: Int): List<Any> {
        return if (skyTimeline is SkyTimeline) {
            createWatermarkEffects(skyTimeline, duration)
        } else mutableListOf()
    }


    override fun createView(container: ViewGroup): View? {
        val appService = Axis.getService(AppService::class.java)
        // A missing AppService counts as neither package, so the default layout is used. If both
        // checks report true, Noizz wins because it is tested first.
        val isNoizzPkg = appService?.isNoizzPkg() == true
        val isMvbitPkg = appService?.isMvBitPkg() == true
        // Inflating with attachToRoot set to false returns the view without adding it to
        // container.
        val from = LayoutInflater.from(container.context)
        return when {
            isNoizzPkg -> from.inflate(R.layout.noizz_video_editor_btn_view, container, false)
            isMvbitPkg -> from.inflate(R.layout.mvbit_video_editor_btn_view, container, false)
            else -> from.inflate(R.layout.vfly_video_editor_btn_view, container, false)
        }
    }


    private fun createWatermarkEffects(skyTimeline: SkyTimeline, duration: Int): ArrayList<SkyEffect> {
        val skyFilterList = arrayListOf<SkyEffect>()
        val effectPath = WaterMaskUtil.getInstance().getEffectPath(RuntimeInfo.getAppContext())
        val appName = Axis.getService(AppService::class.java)?.appName() ?: ""
        val uid = Axis.getService(LoginService::class.java)?.uid?.toString()
        // A null or blank uid makes the text empty. Otherwise the text has the form "<appName>
        // ID:<uid>", and appName is empty when AppService is absent.
        val watermarkingText = if (uid.isNullOrBlank()) "" else "${appName} ID:$uid"
        Logger.info(TAG, "export addWatermark: $watermarkingText")
        // The descriptor selects the Orange effect class and stores the text under the ofParam key
        // "0:Text". The curve below addresses the sibling path "/ofParam/0:Location".
        val skyEffectDescriptor = SkyEffectDescriptor().apply {
            effectClassName = SkyApi.OrangeEffectClassName
            params = HashMap<String, Any>().apply {
                put("effectPath", effectPath)
                put("type", 1)
                put("ofParam", HashMap<String, Any>().apply {
                    put("0:Text", watermarkingText)
                })
            }
        }
        var skyFilter = skyTimeline.addEffect(skyEffectDescriptor)
        // If the timeline rejects the effect, an empty list comes back and no curve is set.
        if (skyFilter == null) {
            Logger.warn(TAG, "添加水印失败，skyFilter=null")
            return skyFilterList
        }

        // 水印位置在0和3之间交替，每6秒切换一次
        val skyCurve: SkyCurve = SkyCurve()
        var isLeftTopCorner = true
        var time = 0
        // duration is compared with time counted in milliseconds, while keys are placed in
        // seconds. With duration 13000, keys land at 0 s, 6 s and 12 s, and the loop stops once
        // time reaches 18000. Because this is a do-while, the key at 0 is always added, even when
        // duration is 0 or negative.
        do {
            skyCurve.addKey(time / 1000.0, if (isLeftTopCorner) 0 else 3)
            Logger.info(TAG, "export addWatermark: time=$time, isLeftTopCorner=$isLeftTopCorner")
            isLeftTopCorner = !isLeftTopCorner
            time += 6000
        } while (time <= duration)
        skyFilter.setParamCurve("/ofParam/0:Location", skyCurve)
        skyFilterList.add(skyFilter)
        return skyFilterList
    }

    companion object {
        private const val TAG = "VeWatermarkImpl"
    }
}

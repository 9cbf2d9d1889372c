package com.bi.minivideo.main.camera.record.beauty

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ar.filter.EffectEngine2
import app.publish.PublishDialogFragment
import app.beauty.bottomfilter.BottomBeautyMainBinding
import app.component.manager.filter.FilterComponent
import app.expose.export.ExportDataCache
import app.video.main.ui.camera.filter.FilterModel
import app.video.main.draft.DraftDirectory
import com.ai.fly.R
import com.ai.fly.login.LoginService
import com.bi.minivideo.expose.export.ExportService
import com.bi.minivideo.main.camera.edit.EditActivity
import com.bi.minivideo.main.camera.record.EditorSteps
import com.bi.minivideo.main.camera.record.RecordScreenSteps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import tv.athena.core.axis.Axis
import java.io.File
import java.util.concurrent.TimeUnit

/** The cell of the filter panel's list that shows this filter name, or null while it is not listed. */
private fun filterCell(panel: View, name: String): View? {
    fun lists(view: View): List<RecyclerView> = when (view) {
        is RecyclerView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { lists(view.getChildAt(it)) }
        else -> emptyList()
    }
    val list = lists(panel).firstOrNull() ?: return null
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 300)
    return (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.filter_name)?.text?.toString() == name }
}

/** The record screen's beauty button opens the beauty panel with the app's filters; a tapped filter and the beauty slider reach the preview's effect engine. */
@RunWith(RobolectricTestRunner::class)
class RecordBeautyFilterTest : RecordScreenSteps() {

    @Test
    fun aFilterAndTheBeautySliderOfTheBeautyPanelReachThePreview() {
        val record = openRecordScreen()
        record.findViewById<View>(R.id.record_beauty_btn).performClick()
        ShadowLooper.idleMainLooper()
        val panel = record.supportFragmentManager.fragments.first { it is BottomBeautyMainFragment }
        var warm: View? = null
        assertTrue("the bundled filters are listed", waitFor {
            warm = filterCell(panel.view!!, "Warm")
            warm != null
        })
        warm!!.performClick()
        ShadowLooper.idleMainLooper()

        val model = record.recordModel
        assertEquals("Warm", model.mFilterName)
        val component = model.recordComponentManager.getComponent("RecordFilterComponent") as FilterComponent
        val effectPath = component.filterController.currentFilter.effectPath
        assertTrue("the filter's effect file is unpacked", File(effectPath).readText().contains("warm"))
        // The preview's effect engine holds a filter effect whose paths (parameter 1) start with Warm's.
        val engine: EffectEngine2 = component.controller.params
        @Suppress("UNCHECKED_CAST")
        val effects = EffectEngine2::class.java.getDeclaredField("params").apply { isAccessible = true }
                .get(engine) as Map<Int, Map<Int, Any?>>
        assertTrue("engine has the filter", effects.values.any { (it[1] as? Array<*>)?.firstOrNull() == effectPath })

        // The whitening slider sets the beauty strength of the preview (progress 40 → 0.4).
        val binding = BottomBeautyMainFragment::class.java.getDeclaredField("binding").apply { isAccessible = true }
                .get(panel) as BottomBeautyMainBinding
        binding.whitenSeekBar.progress = 40
        ShadowLooper.idleMainLooper()
        assertEquals(0.4f, model.mBeautyIntensity, 0.001f)
    }
}

/** The editor's filter entry lists the app's filters; the tapped one is kept in the draft and carried by the export's filter config (Next, then the publish panel's post). */
@RunWith(RobolectricTestRunner::class)
class EditFilterTest : EditorSteps() {

    @Test
    fun aFilterTappedInTheEditorIsExportedWithTheVideo() {
        // Posting from the publish panel needs a signed-in user.
        Axis.getService(LoginService::class.java)!!.login(2, "asha@example.com", null, null).blockingFirst()
        val edit = Robolectric.buildActivity(EditActivity::class.java, recordTakeForTheEditor()).setup().get()
        ShadowLooper.idleMainLooper()
        val draftId = edit.editSession.curDraftId
        edit.findViewById<View>(R.id.edit_filter_entry).performClick()
        ShadowLooper.idleMainLooper()
        val panel = edit.supportFragmentManager.fragments.first { it is BottomFilterFragment }
        var mono: View? = null
        assertTrue("the bundled filters are listed", waitFor {
            mono = filterCell(panel.view!!, "Mono")
            mono != null
        })
        mono!!.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("Mono", DraftDirectory().getEditPrivate(draftId)!!.effectName)

        // The panel closes on a tap above it; a moment later the user taps Next and posts.
        (panel as BottomFilterFragment).binding!!.topTransparentMask.performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        edit.findViewById<View>(R.id.btn_next).performClick()
        ShadowLooper.idleMainLooper()
        (edit.publishFragment.childFragmentManager.findFragmentByTag("PublishDialogFragment") as PublishDialogFragment)
                .requireView().findViewById<View>(R.id.post_btn).performClick()
        var service: Intent? = null
        assertTrue("export service started", waitFor {
            service = shadowOf(app).nextStartedService
            service != null
        })
        // The export service is handed the draft's filter config, which names Mono's effect file.
        val filter = ExportDataCache.getData().getString("arg_filter_json")!!
        val monoPath = FilterModel.instance().filterItemsCopy.first { it.info.name == "Mono" }.effectPath
        assertTrue("Mono in the export's filter config: $filter", filter.replace("\\/", "/").contains("[\"$monoPath\""))
        Robolectric.buildService(ExportService::class.java, service).create().get().onHandleIntent(service)
        assertTrue("draft exported", waitFor { DraftDirectory().getLocalVideo(draftId)?.stage == 49 })
    }
}

package com.bi.minivideo.main.camera.edit

import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.core.naming.ClickUtils
import com.ai.fly.R
import com.bi.minivideo.main.camera.component.WebIcon
import com.bi.minivideo.main.camera.edit.globalres.CmdDataWebViewActivity
import com.bi.minivideo.main.camera.record.EditorSteps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * From the Record button: the editor's effect entry lists the effect server's brush
 * categories (only those the app version can run), an effect picked there is downloaded and painted
 * on the timeline with a finger and taken back with undo; an effect with a web component opens the
 * web-data page on its URL, whose PNG lands in the effect's folder.
 */
@RunWith(RobolectricTestRunner::class)
class EffectBrushFromEditorTest : EditorSteps() {

    @Before
    fun acceptTheFirstTap() {
        // The editor's double-tap guard is static: a tap time of the previous test must not swallow this one's.
        ClickUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
    }

    private fun openBrushPanel(edit: EditActivity): VideoEffectBrushFragment {
        val bottom = edit.supportFragmentManager.fragments.first { it is EditBottomFragment }.view!!
        bottom.findViewById<View>(R.id.effect).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val entrances = edit.effectEditFragment.brickView
        assertTrue("the editor's entrances are listed", waitFor { entrances.childCount > 0 })
        entrances.getChildAt(0).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val brush = edit.brushFragment
        assertTrue("the server's brush categories are shown", waitFor { brush.tabLayout.tabCount > 0 })
        return brush
    }

    private fun pick(brush: VideoEffectBrushFragment, name: String) {
        val list = brush.brushRecyclerView
        val position = brush.brushDataProvider.getCategories()[0].icons.indexOfFirst { it.info.name == name }
        assertTrue("$name listed", waitFor { list.childCount > position })
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        assertTrue("$name downloaded and unpacked", waitFor { brush.selectedItem?.state == 5 })
    }

    @Test
    fun anEffectFromTheServerIsPaintedOnTheTimelineAndUndone() {
        val edit = Robolectric.buildActivity(EditActivity::class.java, recordTakeForTheEditor()).setup().get()
        val brush = openBrushPanel(edit)
        // Only the graffiti category becomes a tab; the item for a later app version is not sent.
        assertEquals(1, brush.tabLayout.tabCount)
        assertEquals(listOf("Stars", "Your logo"), brush.brushDataProvider.getCategories()[0].icons.map { it.info.name })

        pick(brush, "Stars")
        assertTrue(brush.selectedItem!!.effectPath.endsWith("stars.ofeffect"))
        // A finger held on the video paints the effect over the time it is down.
        val area = brush.touchArea
        val now = android.os.SystemClock.uptimeMillis()
        area.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        area.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 10f, 10f, 0))
        assertTrue("one effect painted", waitFor { brush.appliedSessions.size == 1 })
        assertEquals(1, edit.editSession.editPrivate.mAddedEffects.size)

        brush.undoButton.performClick()
        assertTrue("undo takes it back", waitFor { brush.appliedSessions.isEmpty() })
        assertEquals(0, edit.editSession.editPrivate.mAddedEffects.size)
    }

    @Test
    fun anEffectWithAWebComponentOpensTheWebDataPageOnItsUrl() {
        val edit = Robolectric.buildActivity(EditActivity::class.java, recordTakeForTheEditor()).setup().get()
        val brush = openBrushPanel(edit)
        pick(brush, "Your logo")
        var icon: WebIcon? = null
        assertTrue("the effect's web component is shown", waitFor {
            icon = edit.panelManager.findComponent(WebIcon::class.java) as WebIcon?
            icon != null
        })
        icon!!.findViewById<View>(R.id.button_image).performClick()
        val started = nextStarted(CmdDataWebViewActivity::class.java.name)!!
        val page = Robolectric.buildActivity(CmdDataWebViewActivity::class.java, started).setup().get()
        val url = shadowOf(page.webView).lastLoadedUrl
        assertTrue("the web page is loaded: $url", url.endsWith("/effects/web/logo.html"))

        // The page's bridge hands over a PNG (a red pixel): the page closes and the PNG is in the effect's folder.
        val bridge = shadowOf(page.webView).getJavascriptInterface("LogoAction") as CmdDataWebViewActivity.CmdJsBridge
        bridge.invoke("setBitmapData", "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC", "logo")
        assertTrue("page closed", waitFor { page.isFinishing })
        val png = File(File(brush.selectedItem!!.effectPath).parentFile, page.dataBundle.cmd.saveToFile)
        assertTrue("the PNG is in the effect's folder", waitFor { png.length() > 0 })
    }
}

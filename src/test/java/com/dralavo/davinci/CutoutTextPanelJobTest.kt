package com.dralavo.davinci

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import app.layer.TextLayer
import app.material.home.MaterialHomeFragment
import com.ai.fly.base.service.CommonService
import com.ai.fly.biz.main.MainActivity
import com.dralavo.davinci.editor.DeTextInputActivity
import com.dralavo.davinci.editor.segment.SegmentFragment
import com.dralavo.davinci.model.SegmentItem
import com.dralavo.davinci.widget.DavinciView
import com.dralavo.davinci.widget.DeColorCircleView
import com.dralavo.davinci.widget.DeColorPickerView
import com.dralavo.venus.VenusResourceInternal
import com.dralavo.venus.VenusResourceService
import com.flyco.tablayout.CommonTabLayout
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import tv.athena.core.axis.Axis
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * J58's text panel: in the cut-out editor opened from the home tab's "magic picture" entry, once a cut-out
 * is placed, the "Text" tab's "add text" opens the text input; the typed text becomes a text layer of the
 * editor's canvas (black on white), and the panel's colour pickers restyle it.
 * (The cut-out itself and the saved PNG draw through ImageView.setImageURI, which throws under legacy
 * graphics: the segment page's hand-off of a cut-out is called directly, and the canvas state is asserted.)
 */
@RunWith(RobolectricTestRunner::class)
class CutoutTextPanelJobTest {

    companion object {
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val file = File(CutoutTextPanelJobTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop()
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun buildServices() {
        Axis.getService(VenusResourceService::class.java)!!.init(app)
    }

    @After
    fun dropServices() {
        Axis.getService(VenusResourceService::class.java)?.onDestroy()
        Axis.destroyService(VenusResourceService::class.java)
        Axis.destroyService(VenusResourceInternal::class.java)
        Axis.destroyService(CommonService::class.java)
    }

    private fun waitFor(done: () -> Boolean): Boolean {
        for (i in 0 until 150) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }

    private fun <T : Activity> nextStarted(from: Activity, type: Class<T>): Intent? =
        generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component?.className == type.name }

    private fun circles(view: View): List<DeColorCircleView> = when (view) {
        is DeColorCircleView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { circles(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun typedAndStyledTextBecomesATextLayer() {
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        var home: MaterialHomeFragment? = null
        assertTrue("home tab", waitFor {
            home = main.supportFragmentManager.findFragmentByTag("tab_home") as? MaterialHomeFragment
            home?.view != null
        })
        home!!.magicPictureView.performClick()
        var editorIntent: Intent? = null
        assertTrue("editor opened once the models loaded", waitFor {
            editorIntent = nextStarted(main, DavinciEditorActivity::class.java)
            editorIntent != null
        })
        val editor = Robolectric.buildActivity(DavinciEditorActivity::class.java, editorIntent).setup().visible().get()
        var segment: SegmentFragment? = null
        assertTrue("editor ready", waitFor {
            segment = editor.supportFragmentManager.findFragmentByTag("segment_fragment_tag") as? SegmentFragment
            segment?.view != null && editor.findViewById<View>(R.id.addSegmentItemBtn) != null
        })

        // The segment page hands its cut-out to the editor, which shows its tabs.
        val cutout = File(app.cacheDir, "cutout.png").apply {
            val bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
            outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        segment!!.onExportResult(SegmentItem().apply { segmentPath = cutout.absolutePath; tag = "cutout" }, 0, 1)
        val tabs = editor.findViewById<CommonTabLayout>(R.id.segmentTabLayout)
        assertTrue("tabs shown", waitFor { tabs.visibility == View.VISIBLE })

        // The "Text" tab, then "add text": the text input opens.
        (tabs.getChildAt(0) as ViewGroup).getChildAt(3).performClick()
        ShadowLooper.idleMainLooper()
        val addText = editor.findViewById<View>(R.id.btnAddText)
        assertTrue("add-text entry shown", waitFor { addText.isShown })
        addText.performClick()
        val input = generateSequence { shadowOf(editor).nextStartedActivityForResult }
            .first { it.intent.component?.className == DeTextInputActivity::class.java.name }
        val inputScreen = Robolectric.buildActivity(DeTextInputActivity::class.java, input.intent).setup().get()
        inputScreen.findViewById<EditText>(R.id.valueEt).setText("Hello cut-out")
        inputScreen.findViewById<View>(R.id.okBtn).performClick()
        assertTrue(inputScreen.isFinishing)
        shadowOf(editor).receiveResult(input.intent, shadowOf(inputScreen).resultCode, shadowOf(inputScreen).resultIntent)
        ShadowLooper.idleMainLooper()

        val canvas = editor.findViewById<DavinciView>(R.id.davinciView)
        assertEquals(1, canvas.textLayerCount())
        val layer = canvas.selectedLayer as TextLayer
        assertEquals("Hello cut-out", layer.text)
        assertEquals(Color.BLACK, layer.textColor)
        assertEquals(Color.WHITE, layer.bgColor)
        assertTrue("add-text entry hidden while the text is selected", !addText.isShown)

        // Styling: the panel's text and background colour pickers restyle the selected text layer.
        val red = Color.parseColor("#FFFF3B30")
        circles(editor.findViewById<DeColorPickerView>(R.id.textColorPickerView)).first { it.color == red }.performClick()
        circles(editor.findViewById<DeColorPickerView>(R.id.bgColorPickerView)).first { it.color == Color.TRANSPARENT }.performClick()
        assertEquals(red, layer.textColor)
        assertEquals(Color.TRANSPARENT, layer.bgColor)
        assertEquals("Hello cut-out", (canvas.selectedLayer as TextLayer).text)
    }
}

/*
 * Runs the pro video editor under Robolectric against a stub HTTP server that is built from a
 * catalogue file and shared by the whole class. A helper walks from the main screen's home feed
 * into the v3 template editor, types the user's words into its text input and returns the editor
 * with its player fragment, whose launchProEdit starts the pro editor. Robolectric only records
 * started activities, so each test builds the recorded intent into an activity by hand. It feeds
 * results back with receiveResult and pumps the main looper in bounded polling loops. One test
 * adds a sticker layer and exports to the result page; the other backs out and checks that the
 * typed input comes back.
 */
package com.ai.material.pro.ui

import android.content.Intent
import android.view.View
import android.widget.EditText
import app.material.edit.impl.MaterialLocalVideoEditFragment
import com.ai.fly.R
import com.ai.fly.base.service.ABTestService
import com.ai.fly.base.service.CommonService
import com.ai.fly.biz.main.MainActivity
import com.ai.fly.biz.material.edit.MaterialEditActivity
import com.ai.fly.biz.material.view.MaterialSubmitLayout
import com.ai.fly.material.edit.MaterialEditService
import com.ai.fly.material.home.MaterialHomeService
import app.material.home.MaterialHomeFragment
import com.ai.material.videoeditor3.ui.VideoEditFragment
import com.bi.baseapi.service.watermark.IVideoWatermarkService
import com.dralavo.venus.VenusResourceInternal
import com.yy.bi.videoeditor.ui.InputStringActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/** The pro video editor started from the v3 template editor the way its pro entry starts it (VideoEditFragment.launchProEdit). */
@RunWith(RobolectricTestRunner::class)
class ProVideoEditLaunchTest {

    /**
     * One server is shared by both tests: it is started before the first test and stopped after
     * the last.
     */
    companion object {
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val file = File(ProVideoEditLaunchTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop()
        }
    }

    /**
     * Runs before each test and drops the Axis services an earlier test may have left registered,
     * so each test starts from the same state.
     */
    @Before
    fun rebuildServices() {
        Axis.destroyService(CommonService::class.java)
        Axis.destroyService(VenusResourceInternal::class.java)
        Axis.destroyService(MaterialHomeService::class.java)
        Axis.destroyService(MaterialEditService::class.java)
        Axis.destroyService(IVideoWatermarkService::class.java)
        Axis.destroyService(ABTestService::class.java)
    }

    /**
     * Empty until v3Editor runs; it holds the editor's input resource folder, which the first test
     * expects the pro editor to receive.
     */
    private var resDir = ""

    /**
     * Does at most `times` rounds of draining the main looper, checking `until` and sleeping 100
     * ms, so idle(150) waits about 15 s at most. The sleep lets work off the main thread, such as
     * server replies, finish. On timeout it returns quietly, and the caller's next assertion or !!
     * fails instead. With the default condition, idle(5) is simply five fixed rounds.
     */
    private fun idle(times: Int, until: () -> Boolean = { false }) {
        for (i in 0 until times) {
            ShadowLooper.idleMainLooper()
            if (until()) return
            Thread.sleep(100)
        }
    }

    /** The v3 (SkyMedia) template "Dance Party" tapped in the home feed, its slots up and the user's words typed. */
    private fun v3Editor(words: String): Pair<MaterialEditActivity, VideoEditFragment> {
        val app = RuntimeEnvironment.getApplication()
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        var home: MaterialHomeFragment? = null
        // Waits for the home tab to hold more than 8 items, because adapter position 8 is clicked
        // next.
        idle(60) {
            home = main.supportFragmentManager.findFragmentByTag("tab_home") as? MaterialHomeFragment
            (home?.materialAdapter?.data?.size ?: 0) > 8
        }
        // Advances the looper clock by one second, so tasks posted with a delay of up to a second
        // run before the click.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        home!!.materialAdapter.onItemClickListener.onItemClick(home!!.materialAdapter, home!!.contentRecyclerView, 8)
        // The click only recorded an intent; building it here is what actually opens the template
        // editor.
        val editor = Robolectric.buildActivity(MaterialEditActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        var fragment: MaterialLocalVideoEditFragment? = null
        idle(50) {
            fragment = editor.supportFragmentManager.fragments.filterIsInstance<MaterialLocalVideoEditFragment>().firstOrNull()
            fragment != null
        }
        assertEquals("Dance Party", fragment!!.materialItem.biName)
        // Starting the video opens the template's inputs; the wait below holds until the text
        // field exists.
        editor.findViewById<MaterialSubmitLayout>(R.id.submit_btn).mSubmitLayout.performClick()
        idle(100) { editor.findViewById<View>(R.id.value_et) != null }
        editor.findViewById<View>(R.id.value_et).performClick()
        // The for-result record keeps the intent with its request code; receiveResult below needs
        // that same intent so the editor matches the reply to its request.
        val textIntent = shadowOf(editor).nextStartedActivityForResult
        val textScreen = Robolectric.buildActivity(InputStringActivity::class.java, textIntent.intent).setup().get()
        textScreen.findViewById<EditText>(R.id.etValue).setText(words)
        textScreen.findViewById<View>(R.id.btnOk).performClick()
        shadowOf(editor).receiveResult(textIntent.intent, shadowOf(textScreen).resultCode, shadowOf(textScreen).resultIntent)
        idle(5)
        resDir = fragment!!.editOptions.inputResourcePath
        // The cast throws if the player fragment is anything other than VideoEditFragment, so a
        // template on another editor fails here.
        return editor to fragment!!.playerFragment as VideoEditFragment
    }

    /**
     * Depth-first, with each fragment listed before its children, so panels nested in child
     * fragment managers are found too.
     */
    private fun allFragments(fm: androidx.fragment.app.FragmentManager): List<androidx.fragment.app.Fragment> =
        fm.fragments.flatMap { listOf(it) + allFragments(it.childFragmentManager) }

    /** From the template editor's pro launch the pro editor opens on the template, a tapped effect becomes a layer, "Make" exports the video and opens the result page with it. */
    @Test
    fun theProEditorOpensFromTheTemplateEditorAndExports() {
        val (editor, v3) = v3Editor("Let's dance")
        v3.launchProEdit()
        val started = shadowOf(editor).nextStartedActivityForResult
        assertEquals(ProVideoEditActivity::class.java.name, started.intent.component!!.className)
        val pro = Robolectric.buildActivity(ProVideoEditActivity::class.java, started.intent).setup().get()
        // Asked of the same owner, the provider returns the view model already created for this
        // activity rather than a new one.
        val viewModel = androidx.lifecycle.ViewModelProvider(pro).get(ProVideoEditViewModel::class.java)
        // It edits the template the user is making, with the user's input handed over.
        assertEquals("tpl009", viewModel.proVideoOptions.materialId)
        // The path captured inside v3Editor must reach the pro editor unchanged.
        assertEquals(resDir, viewModel.proVideoOptions.inputResourcePath)
        assertTrue(viewModel.userInputData != null)
        // The effect panel lists the server's pro-effect categories; the user opens "Stickers".
        var categories: com.chad.library.adapter.base.BaseQuickAdapter<*, *>? = null
        // Both conditions are needed, because tapping a category before the edit session exists
        // would act on no session.
        idle(150) {
            categories = allFragments(pro.supportFragmentManager).filterIsInstance<com.ai.material.pro.ui.panel.ProEffectMainFragment>().firstOrNull()
                ?.view?.findViewById<androidx.recyclerview.widget.RecyclerView>(com.ai.material.proeditor.R.id.effectCateRv)?.adapter as? com.chad.library.adapter.base.BaseQuickAdapter<*, *>
            viewModel.editSession != null && (categories?.data?.size ?: 0) > 0
        }
        // The stub catalogue serves a single pro-effect category.
        assertEquals(listOf("Stickers"), categories!!.data.map { (it as com.ai.material.pro.bean.EffectCategory).name })
        categories!!.onItemClickListener.onItemClick(categories, null, 0)
        var list: com.chad.library.adapter.base.BaseQuickAdapter<*, *>? = null
        // Several list fragments can exist; this picks the first one whose adapter holds a real
        // item, meaning one with an id above 0.
        idle(150) {
            list = allFragments(pro.supportFragmentManager).filterIsInstance<com.ai.material.pro.ui.panel.ProEffectListFragment>()
                .mapNotNull { it.view?.findViewById<androidx.recyclerview.widget.RecyclerView>(com.ai.material.proeditor.R.id.contentRv)?.adapter as? com.chad.library.adapter.base.BaseQuickAdapter<*, *> }
                .firstOrNull { it.data.any { e -> (e as com.ai.material.pro.bean.EffectItem).id > 0 } }
            viewModel.editSession != null && list != null
        }
        // Item 801 is the sticker the stub catalogue serves in that category.
        val position = list!!.data.indexOfFirst { (it as com.ai.material.pro.bean.EffectItem).id == 801 }
        list!!.onItemClickListener.onItemClick(list, null, position)
        // Exactly one effect context means the tap added one layer and did not add it twice.
        idle(150) { viewModel.allEffectContext?.size == 1 }
        // The tapped sticker is a layer: its own track on the template's timeline.
        val layer = viewModel.allEffectContext!!.single()
        assertEquals("801", layer.config.item.effId)
        assertTrue(viewModel.timelineController!!.timeline.findTrackByName(layer.wrapper.skyEffectTrackId) != null)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        pro.findViewById<View>(com.ai.material.proeditor.R.id.makeBtn).performClick()
        var result: Intent? = null
        // Export can take a while, so this waits up to about 30 s. peek leaves the intent in the
        // queue rather than taking it.
        idle(300) {
            result = shadowOf(pro).peekNextStartedActivity()
            result?.component?.className == com.ai.material.pro.post.ProEditResultActivity::class.java.name
        }
        assertEquals(com.ai.material.pro.post.ProEditResultActivity::class.java.name, result!!.component!!.className)
        val param = result!!.getSerializableExtra(com.ai.material.pro.post.ProEditResultActivity.EXT_POST_PARAM) as com.ai.material.pro.bean.ProMaterialPostParam
        val video = File(param.effectResultVideoPath!!)
        // In an MP4 file, bytes 4 to 7 are the type of the first box, which is "ftyp".
        assertEquals("ftyp", String(video.readBytes().copyOfRange(4, 8)))
        // At the template's output size.
        val probe = ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=width,height", "-of", "default=nw=1:nk=1", video.path).start()
        assertEquals("240\n320", String(probe.inputStream.readBytes()).trim().also { probe.waitFor() })
        assertTrue(File(param.proMaterialLocalPath!!).length() > 0)
        // The result page is built from the export's own intent.
        val page = Robolectric.buildActivity(com.ai.material.pro.post.ProEditResultActivity::class.java, result).setup().get()
        idle(10)
        // The page is expected to stay open once it has read the post parameters it was given.
        assertFalse(page.isFinishing)
    }

    /** Back from the pro editor with no edits hands the user's input back to the template editor (its launchProEdit result), which keeps it. */
    @Test
    fun backWithoutEditsReturnsTheUsersInputToTheTemplateEditor() {
        val (editor, v3) = v3Editor("Back again")
        v3.launchProEdit()
        val started = shadowOf(editor).nextStartedActivityForResult
        val pro = Robolectric.buildActivity(ProVideoEditActivity::class.java, started.intent).setup().get()
        val viewModel = androidx.lifecycle.ViewModelProvider(pro).get(ProVideoEditViewModel::class.java)
        // Back is pressed only after the session exists, so the result reflects a loaded editor
        // with no edits made.
        idle(150) { viewModel.editSession != null }
        pro.onBackPressed()
        idle(10) { pro.isFinishing }
        assertTrue(pro.isFinishing)
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(pro).resultCode)
        val returned = com.ai.material.pro.ProVideoEditorAPI.parseUserInputData(shadowOf(pro).resultCode, shadowOf(pro).resultIntent)
        assertTrue(returned != null && !returned.isEmpty)
        // Returning the pro editor's result through the original request lets the template editor
        // take the input back.
        shadowOf(editor).receiveResult(started.intent, shadowOf(pro).resultCode, shadowOf(pro).resultIntent)
        idle(5)
        // The field still shows the words typed in v3Editor.
        assertEquals("Back again", editor.findViewById<android.widget.TextView>(R.id.value_et).text.toString())
    }
}

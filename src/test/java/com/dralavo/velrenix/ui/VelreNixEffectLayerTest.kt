/*
 * Runs the maker from a template fetched by umake id "m7". The test first downloads its background
 * video, registers that video's metadata with the shadow retriever, and renders a photo with
 * ffmpeg. It then launches the maker through TemplateService and waits for the preview session to
 * hold one layer. It taps "Gold Frame" in the effect panel to get a second layer, presses next,
 * and reads the layers' effect ids from the config passed to the result screen. Each step waits on
 * state that background work fills in, by idling the main looper between sleeps.
 */
package com.dralavo.velrenix.ui

import android.content.Intent
import android.media.MediaMetadataRetriever
import android.view.View
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import app.template.download.BaseDownloadTask2
import app.template.download.DownloadCallback
import app.template.download.SydeZoVideoDownloadTask
import app.template.maker.VelreNixViewModel
import com.ai.fly.base.service.CommonService
import com.ai.fly.biz.main.MainActivity
import com.dralavo.velrenix.R
import com.dralavo.velrenix.TemplateService
import com.dralavo.velrenix.download.ComponentDownloadService
import com.dralavo.velrenix.post.CustomTmpResultActivity
import com.dralavo.velrenix.post.bean.CustomTmpPostParam
import com.dralavo.velrenix.ui.effectpanel.TmEffectItemListAdapter
import com.dralavo.velrenix.ui.effectpanel.TmEffectMainFragment
import com.google.gson.JsonParser
import effect.template.TmEffectItemFragment
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import stubserver.StubServer
import tv.athena.core.axis.Axis
import java.io.File

/**
 * An effect tapped in the maker's effect panel becomes a layer: the preview's player reports
 * "prepared" on the background video, which hands its session to the maker; the make's photo layer
 * (the bundled default effect) and the tapped "Gold Frame" (its package downloaded from the server)
 * are added to it, and the exported make's config lists both.
 */
@RunWith(RobolectricTestRunner::class)
class VelreNixEffectLayerTest {

    companion object {
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val file = File(VelreNixEffectLayerTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop()
        }
    }

    /**
     * Gives up without failing after 300 rounds of idling plus 50 ms sleep (about 15 s). A timeout
     * therefore shows up in the assertion or null dereference that follows.
     */
    private fun idleUntil(done: () -> Boolean) {
        for (i in 0 until 300) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            Thread.sleep(50)
        }
    }

    @Test
    fun aTappedEffectBecomesALayerOfTheExportedMake() {
        // Both services are destroyed so that Axis builds fresh ones for this test.
        Axis.destroyService(CommonService::class.java)
        Axis.destroyService(TemplateService::class.java)
        val app = RuntimeEnvironment.getApplication()
        // Fetches template "m7" synchronously with blockingFirst; its bgVideoInfo names the
        // background video to download.
        val data = Axis.getService(TemplateService::class.java)!!.getConfByUmakeId("m7").blockingFirst().data!!
        val downloads = Axis.getService(ComponentDownloadService::class.java)!!
        downloads.defaultSaveRootPath = File(app.cacheDir, "components").path
        val task = SydeZoVideoDownloadTask(data.bgVideoInfo!!)
        var done = false
        // Success and failure both set done, so the wait ends either way. Only later steps show
        // whether the file arrived.
        downloads.startTask(listOf<BaseDownloadTask2<*>>(task), object : DownloadCallback<List<BaseDownloadTask2<*>>> {
            override fun onStart(tag: Any?, data: List<BaseDownloadTask2<*>>?) {}
            override fun onLoading(tag: Any?, data: List<BaseDownloadTask2<*>>?, progress: Float) {}
            override fun onSuccess(tag: Any?, data: List<BaseDownloadTask2<*>>?) { done = true }
            override fun onFailure(tag: Any?, data: List<BaseDownloadTask2<*>>?, error: Throwable?) { done = true }
        })
        idleUntil { done }
        val source = DataSource.toDataSource(task.path)
        // The shadow retriever reports only metadata registered for a path, so 180×320 and 3000 ms
        // are added for the downloaded background.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "180")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "320")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000")
        val photo = File(app.cacheDir, "me.png")
        // Starts ffmpeg from the PATH to write a one-frame 64×64 blue PNG, so ffmpeg must be
        // installed where the tests run. The output is read to the end before waitFor so that a
        // full pipe cannot stall the process. Exit code 0 is required.
        val p = ProcessBuilder("ffmpeg", "-v", "error", "-y", "-nostdin", "-f", "lavfi", "-i", "color=c=blue:s=64x64",
            "-frames:v", "1", photo.path).redirectErrorStream(true).start()
        p.inputStream.readBytes()
        assertEquals(0, p.waitFor())

        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        // Passes the downloaded background task and the photo path, paired with 1, as the inputs
        // for the make.
        Axis.getService(TemplateService::class.java)!!.launchVelreNixWithSame(
            main, data, mutableListOf<BaseDownloadTask2<*>>(task), mutableListOf(kotlin.Pair(photo.path, 1)))
        var started: Intent? = null
        idleUntil {
            // Each round takes one started intent, and the wait ends when the maker's intent is
            // reached.
            started = shadowOf(main).nextStartedActivity
            started?.component?.className == VelreNixActivity::class.java.name
        }
        val maker = Robolectric.buildActivity(VelreNixActivity::class.java, started).setup().visible().get()
        val viewModel = ViewModelProviders.of(maker).get(VelreNixViewModel::class.java)

        // The preview's player prepares on the background video; the make's photo becomes its first layer.
        idleUntil { viewModel.session.contexts.size == 1 }
        // A non-null player session shows that the preview was prepared and handed over. The
        // single context is the photo layer.
        assertNotNull(viewModel.playerSession)
        assertEquals(1, viewModel.session.contexts.size)

        // The user taps "Gold Frame": its package downloads and it becomes the second layer.
        val panels = maker.supportFragmentManager.findFragmentByTag("tm_fragment_tag")!!.childFragmentManager
        val effectPanel = panels.findFragmentByTag("tm_effect_fragment_tag") as TmEffectMainFragment
        idleUntil { effectPanel.childFragmentManager.fragments.any { it is TmEffectItemFragment && it.view != null } }
        val page = effectPanel.childFragmentManager.fragments.filterIsInstance<TmEffectItemFragment>().first()
        val list = page.requireView().findViewById<RecyclerView>(R.id.effectRecyclerView)
        val effects = list.adapter as TmEffectItemListAdapter
        idleUntil { effects.data.size >= 2 }
        // The list is measured and laid out at 1080×300 so that view holders exist for the tap
        // below.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 300)
        // indexOfFirst returns -1 if no item is named "Gold Frame", and the holder lookup below
        // then fails on null.
        val gold = effects.data.indexOfFirst { it.name == "Gold Frame" }
        list.findViewHolderForAdapterPosition(gold)!!.itemView.performClick()
        idleUntil { viewModel.session.contexts.size == 2 }
        // The newest layer must be the tapped effect, whose item id is 701.
        assertEquals(701, viewModel.session.contexts.last().config.item!!.id)

        // "Next" exports the make; its config lists the photo layer and the tapped effect.
        maker.findViewById<View>(R.id.next_step_tv).performClick()
        var result: Intent? = null
        idleUntil {
            result = shadowOf(maker).nextStartedActivity
            result?.component?.className == CustomTmpResultActivity::class.java.name
        }
        val post = result!!.getParcelableExtra<CustomTmpPostParam>("video_local_path")!!
        val config = JsonParser.parseString(post.config).asJsonArray
        // Layers keep their order: the photo layer with effId 0 comes first, then the tapped
        // effect's 701.
        assertEquals(listOf(0, 701), config.map { it.asJsonObject.get("effId").asInt })
    }
}

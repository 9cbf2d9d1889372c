/*
 * Runs the app end to end under Robolectric against a local stub server, and checks two parts of
 * the video result page: its share row and its live-wallpaper button. One server is started per
 * class from a catalogue file. Before each test, the cached Axis services are discarded so they
 * are built again. resultPage goes from the main screen to the first home template, then the
 * editor, the text screen and the export. It advances the main looper by hand and polls for the
 * next view or started intent. Started activities are taken from shadows and built by hand, and
 * their results go back through receiveResult, so each step must follow the one it depends on.
 */
package com.ai.fly.biz.material.edit

import android.app.Activity
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.fly.wallpaper.common.WallpaperConfig
import app.material.edit.impl.MaterialLocalVideoEditFragment
import app.material.home.MaterialHomeFragment
import com.ai.fly.R
import com.ai.fly.base.service.ABTestService
import com.ai.fly.base.service.CommonService
import com.ai.fly.biz.main.MainActivity
import com.ai.fly.biz.material.view.MaterialSubmitLayout
import com.ai.fly.material.edit.MaterialEditService
import com.ai.fly.material.home.MaterialHomeService
import com.ai.wallpaper.service.VideoWallpaperService
import com.bi.baseapi.service.watermark.IVideoWatermarkService
import com.dralavo.videocropper.CropConfig
import com.dralavo.videocropper.VideoCropActivity
import com.dralavo.venus.VenusResourceInternal
import com.yy.bi.videoeditor.ui.InputStringActivity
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
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import tv.athena.core.axis.Axis
import java.io.File
import java.time.Duration
import java.util.Arrays
import java.util.concurrent.TimeUnit

/** The video result page of a template made from the home feed shares the video and sets it as live wallpaper. */
@RunWith(RobolectricTestRunner::class)
class ResultPageShareTest {

    companion object {
        /**
         * Shared by both tests. It is non-null only between startServer and stopServer.
         */
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // The !! fails the class setup when the catalogue is not on the test classpath.
            val file = File(ResultPageShareTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            // The ?. skips stop when startServer threw before assigning the server.
            server?.stop()
        }
    }

    @Before
    fun rebuildServices() {
        // Each service this flow looks up is destroyed, so the next lookup creates a new instance
        // for this test instead of one built during an earlier test.
        Axis.destroyService(CommonService::class.java)
        Axis.destroyService(VenusResourceInternal::class.java)
        Axis.destroyService(MaterialHomeService::class.java)
        Axis.destroyService(MaterialEditService::class.java)
        Axis.destroyService(IVideoWatermarkService::class.java)
        Axis.destroyService(ABTestService::class.java)
        Axis.destroyService(com.ai.fly.material.edit.WaterService::class.java)
    }

    /**
     * Steps the main looper's clock by 100 ms a time. Used while the page's loading view (an indeterminate
     * ProgressBar, whose animation re-posts itself every frame) is shown: the queue never goes idle then.
     */
    private fun step(what: String, until: () -> Boolean) {
        // At most 150 rounds of 100 ms of looper time, which is 15 s of simulated clock. Between
        // rounds the test thread also sleeps 100 ms of real time, so work off the main thread can
        // progress.
        for (i in 0 until 150) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (until()) return
            Thread.sleep(100)
        }
        // Reached only when until() never returned true.
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * Unlike step, this runs only the tasks already due and never moves the clock, so delayed
     * posts keep waiting. With the default until, it runs all times rounds, which is a fixed times
     * × 100 ms of real sleep.
     */
    private fun idle(times: Int, until: () -> Boolean = { false }) {
        for (i in 0 until times) {
            ShadowLooper.idleMainLooper()
            if (until()) return
            Thread.sleep(100)
        }
    }

    /** Home feed → first template → "Make a video" → the user's words → "Make a video": the result page. */
    private fun resultPage(): MaterialEditResultActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)).setup().get()
        var home: MaterialHomeFragment? = null
        // The as? cast keeps home null while the tag is absent. The wait ends once the adapter
        // holds at least one template.
        idle(60) {
            home = main.supportFragmentManager.findFragmentByTag("tab_home") as? MaterialHomeFragment
            (home?.materialAdapter?.data?.size ?: 0) > 0
        }
        // Moves the clock forward one second before the tap, so anything due within that second
        // runs first.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // Calls the adapter's click listener directly for position 0, so no layout of the feed is
        // needed.
        home!!.materialAdapter.onItemClickListener.onItemClick(home!!.materialAdapter, home!!.contentRecyclerView, 0)
        // nextStartedActivity consumes the intent that the main screen started, and the editor is
        // built from it.
        val editor = Robolectric.buildActivity(MaterialEditActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        idle(50) { editor.supportFragmentManager.fragments.any { it is MaterialLocalVideoEditFragment } }
        // The first submit brings up the input slots. The wait below ends once the text slot
        // value_et is inflated.
        editor.findViewById<MaterialSubmitLayout>(R.id.submit_btn).mSubmitLayout.performClick()
        idle(100) { editor.findViewById<View>(R.id.value_et) != null }
        editor.findViewById<View>(R.id.value_et).performClick()
        // The request intent is kept so the text screen's result can be routed back to the editor.
        val textIntent = shadowOf(editor).nextStartedActivityForResult
        val textScreen = Robolectric.buildActivity(InputStringActivity::class.java, textIntent.intent).setup().get()
        textScreen.findViewById<EditText>(R.id.etValue).setText("Happy Diwali, Asha")
        textScreen.findViewById<View>(R.id.btnOk).performClick()
        // Delivers the text screen's result code and data to the editor, as a return from that
        // screen would.
        shadowOf(editor).receiveResult(textIntent.intent, shadowOf(textScreen).resultCode, shadowOf(textScreen).resultIntent)
        idle(5)
        // With the slot filled, the second submit starts the export.
        editor.findViewById<MaterialSubmitLayout>(R.id.submit_btn).mSubmitLayout.performClick()
        var result: Intent? = null
        idle(300) {
            // peek leaves the intent in the queue, so it can still be read after the wait. Up to
            // 300 rounds allows at least 30 s of real time for the export.
            result = shadowOf(editor).peekNextStartedActivity()
            result?.component?.className == MaterialEditResultActivity::class.java.name
        }
        // Also reached when the wait ran out. The result!! then throws if nothing started.
        assertEquals(MaterialEditResultActivity::class.java.name, result!!.component!!.className)
        val page = Robolectric.buildActivity(MaterialEditResultActivity::class.java, result).setup().get()
        // Lets the result page's startup posts run before the test taps it.
        idle(10)
        return page
    }

    /** Taps the share row's item at that position. */
    private fun tapShare(page: MaterialEditResultActivity, position: Int) {
        val row = page.findViewById<RecyclerView>(R.id.share_rv)
        // The RecyclerView creates view holders only after measure and layout. A 1080 px exact
        // width with an unspecified height lays out the row, so the lookup below can find the
        // position; the !! throws if that item was not laid out.
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        row.layout(0, 0, 1080, row.measuredHeight)
        // The click goes to the item's shareFl child, not to the item view itself.
        row.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.shareFl).performClick()
    }

    @Test
    fun aShareItemSharesToItsInstalledAppOrSaysItIsMissing() {
        // The package is registered before the page opens, so the share row finds that app on the
        // phone.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        val page = resultPage()
        // WhatsApp (installed): the video is sent to it.
        tapShare(page, 2)
        // Drains every started intent, so the later null check sees only what the next tap starts.
        val started = generateSequence { shadowOf(page).nextStartedActivity }.toList()
        assertTrue(started.toString(), started.any { it.`package` == "com.whatsapp" && it.action == Intent.ACTION_SEND_MULTIPLE })
        // Facebook (not installed): a toast says so, nothing starts.
        tapShare(page, 0)
        assertEquals(page.getString(R.string.str_facebook_is_not_installed), ShadowToast.getTextOfLatestToast())
        // null shows the tap on the absent app started nothing, since the queue was emptied above.
        assertEquals(null, shadowOf(page).nextStartedActivity)
    }

    @Test
    fun theWallpaperButtonCropsTheVideoAndOpensTheLiveWallpaperChooser() {
        val page = resultPage()
        // the button (a tap before the result is saved toasts a failure: tap again) opens the cropper
        var crop: ShadowActivity.IntentForResult? = null
        idle(100) {
            page.findViewById<View>(R.id.wallpaper_tv).performClick()
            // Each round taps again and drains the intents started for a result, keeping the first
            // one aimed at the cropper.
            crop = generateSequence { shadowOf(page).nextStartedActivityForResult }
                .firstOrNull { it.intent.component?.className == VideoCropActivity::class.java.name }
            crop != null
        }
        val config = crop!!.intent.getSerializableExtra("CONFIG") as CropConfig
        // A non-empty input file shows the saved result video was handed to the cropper.
        assertTrue(File(config.inputVideoPath).length() > 0)
        // The lifecycle is driven step by step, with a 100 ms idle between visible and resume, so
        // posts made during create and start run before resume.
        val controller = Robolectric.buildActivity(VideoCropActivity::class.java, crop!!.intent).create().start().postCreate(null).visible()
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        val cropper = controller.resume().get()
        // thumbAdapter being set means the cropper has read the video, so trim can run.
        idle(150) { cropper.thumbAdapter != null }
        cropper.findViewById<View>(com.dralavo.videocropper.R.id.trim_tv).performClick()
        idle(150) { cropper.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).resultCode)
        assertTrue("the cropped video is a file", File(config.outputVideoPath).length() > 0)
        // Returning the crop result to the page continues its wallpaper flow.
        shadowOf(page).receiveResult(crop!!.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)

        var chooser: Intent? = null
        step("the wallpaper chooser") {
            // Every round drains all started intents, so intents started alongside the chooser are
            // discarded.
            chooser = generateSequence { shadowOf(page).nextStartedActivity }.firstOrNull { it.action == WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER }
            chooser != null
        }
        val component = chooser!!.getParcelableExtra<ComponentName>(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)
        assertEquals(ComponentName(page, VideoWallpaperService::class.java), component)
        // the wallpaper's video is the cropped video (copied into the media library)
        val video = page.contentResolver.openInputStream(Uri.parse(WallpaperConfig.getPath()))!!.use { it.readBytes() }
        assertTrue(Arrays.equals(File(config.outputVideoPath).readBytes(), video))
    }
}

package com.ai.fly.biz.material.edit

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import app.material.edit.impl.MaterialLocalVideoEditFragment
import app.material.edit.impl.MaterialLocalVideoEditFragment2
import com.ai.fly.R
import com.dralavo.venus.VenusResourceInternal
import com.ai.fly.biz.material.view.MaterialSubmitLayout
import com.yy.bi.videoeditor.ui.InputStringActivity
import com.yy.bi.videoeditor.ui.InputLyricActivity
import com.yy.bi.videoeditor.record.EffectRecordActivity
import com.yy.bi.videoeditor.record.EffectRecordData
import androidx.recyclerview.widget.RecyclerView
import app.jump.UrlJumper
import app.common.billing.BillingHelper
import com.ai.fly.VFlyApplication
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.ai.fly.material.home.category.MaterialCategoryListAdapter
import com.ai.fly.material.home.search.MaterialSearchActivity
import app.material.home.MaterialHomeFragment
import app.material.home.category.MaterialCategoryFragment
import com.ai.fly.material.home.category.MaterialCategoryActivity
import com.ai.fly.base.service.ABTestService
import com.ai.fly.base.service.CommonService
import com.bi.baseapi.service.watermark.IVideoWatermarkService
import com.ai.fly.biz.main.MainActivity
import com.ai.fly.material.edit.MaterialEditService
import com.ai.fly.material.home.MaterialHomeService
import org.junit.AfterClass
import androidx.viewpager.widget.ViewPager
import com.bi.musicstore.music.ui.MusicStoreActivity
import com.bi.musicstore.music.MusicStoreAPI
import com.bi.musicstore.music.ui.MusicFeaturedFragment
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
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import com.dralavo.videocropper.VideoCropActivity
import com.yy.bimodule.resourceselector.resource.ResourceSelectorActivity
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Canvas
import android.graphics.Paint
import com.yy.bi.videoeditor.cropper.VEImageCropperActivity
import com.yy.bi.videoeditor.ui.cropper.VEMaskImageCropperActivity
import android.content.pm.PackageManager
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import app.jalvevan.JalveVan
import com.bi.musicstore.music.ui.MusicCategoryActivity
import com.bi.musicstore.music.ui.MusicCategoryFragment
import com.bi.musicstore.music.ui.adapter.MusicFeaturedAdapter

/** A template tapped in the home feed opens the editor, which fetches the template's zip and exports the user's video. */
@RunWith(RobolectricTestRunner::class)
class TemplateMakeTest {

    companion object {
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val file = File(TemplateMakeTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop()
        }
    }

    /** Services built by earlier tests may point at another server: they are built again here. */
    @Before
    fun rebuildServices() {
        Axis.destroyService(CommonService::class.java)
        Axis.destroyService(VenusResourceInternal::class.java)
        Axis.destroyService(MaterialHomeService::class.java)
        Axis.destroyService(MaterialEditService::class.java)
        // The export's watermark and the A/B groups come from this test's server, not an earlier one's.
        Axis.destroyService(IVideoWatermarkService::class.java)
        Axis.destroyService(ABTestService::class.java)
        Axis.destroyService(com.ai.fly.material.edit.WaterService::class.java)
    }

    private fun idle(times: Int, until: () -> Boolean = { false }) {
        for (i in 0 until times) {
            ShadowLooper.idleMainLooper()
            if (until()) return
            Thread.sleep(100)
        }
    }

    /** Opens the main screen and waits for the home feed. */
    private fun homeFeed(): MaterialHomeFragment {
        val app = RuntimeEnvironment.getApplication()
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        var home: MaterialHomeFragment? = null
        idle(60) {
            home = main.supportFragmentManager.findFragmentByTag("tab_home") as? MaterialHomeFragment
            (home?.materialAdapter?.data?.size ?: 0) > 0 && home!!.banners.isNotEmpty()
        }
        return home!!
    }

    /** A home banner's action URL opens the category page (/home/category), listing that category's templates page by page. */
    @Test
    fun aBannerOpensItsCategoryOfTemplates() {
        val home = homeFeed()
        val main = home.requireActivity()
        // What the banner's click does with its URL.
        UrlJumper.jump(main, home.banners[0].url)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(MaterialCategoryActivity::class.java.name, intent.component!!.className)
        val page = Robolectric.buildActivity(MaterialCategoryActivity::class.java, intent).setup().get()
        var list: MaterialCategoryFragment? = null
        idle(60) {
            list = page.supportFragmentManager.fragments.filterIsInstance<MaterialCategoryFragment>().firstOrNull()
            (list?.adapter?.data?.size ?: 0) > 0
        }
        assertFalse(page.isFinishing)
        assertEquals(listOf("Diwali Lights", "New Year Fireworks", "Holi Colours", "Summer Beach", "Mother's Day", "Father's Day",
            "Independence Day", "Teachers' Day", "Children's Day", "Valentine's Day"), list!!.adapter.data.map { it.biName })
        // Its eleventh (10 a page): scrolled to the end, the grid asks the second page.
        val grid = list!!.recyclerView
        grid.scrollToPosition(list!!.adapter.itemCount - 1)
        idle(60) { grid.measure(0, 0); grid.layout(0, 0, 1080, 1920); list!!.adapter.data.size == 11 }
        assertEquals("Republic Day", list!!.adapter.data.last().biName)
    }

    /** The home feed's search box opens the search page; a keyword or a hot word finds the catalogue's templates by name, page by page, and goes into the history; a result opens the editor. */
    @Test
    fun theSearchPageFindsTemplatesByName() {
        val home = homeFeed()
        home.searchLayout.performClick()
        val intent = shadowOf(home.requireActivity()).nextStartedActivity
        assertEquals(MaterialSearchActivity::class.java.name, intent.component!!.className)
        val page = Robolectric.buildActivity(MaterialSearchActivity::class.java, intent).setup().get()
        val adapter = page.findViewById<RecyclerView>(R.id.mRv).adapter as MaterialCategoryListAdapter
        // An empty keyword asks nothing.
        page.findViewById<View>(R.id.mBtnSearchTv).performClick()
        idle(5)
        assertTrue(adapter.data.isEmpty())
        // The server's hot words are offered; a tapped one is searched.
        val hot = ArrayList<View>()
        idle(60) { page.findViewById<View>(R.id.mSearchHotLayout).findViewsWithText(hot, "love", View.FIND_VIEWS_WITH_TEXT); hot.isNotEmpty() }
        hot.first().performClick()
        idle(60) { adapter.data.isNotEmpty() }
        assertEquals(listOf("Love Story"), adapter.data.map { it.biName })
        page.findViewById<EditText>(R.id.mSearchViewEt).setText(" birthday ")
        page.findViewById<View>(R.id.mBtnSearchTv).performClick()
        idle(60) { adapter.data.size == 2 }
        assertEquals(listOf("Happy Birthday Balloons", "Birthday Cake"), adapter.data.map { it.biName })
        // "day" matches 11 templates (10 a page): scrolled to the end, the list asks the second page and adds its one.
        page.findViewById<EditText>(R.id.mSearchViewEt).setText("day")
        page.findViewById<View>(R.id.mBtnSearchTv).performClick()
        idle(60) { adapter.data.size == 10 }
        assertEquals("Happy Birthday Balloons", adapter.data.first().biName)
        val list = page.findViewById<RecyclerView>(R.id.mRv)
        list.scrollToPosition(adapter.itemCount - 1)
        idle(60) { list.measure(0, 0); list.layout(0, 0, 1080, 1920); adapter.data.size == 11 }
        assertEquals("Republic Day", adapter.data.last().biName)
        // A result's tap opens the editor on that template.
        adapter.onItemClickListener.onItemClick(adapter, list, 10)
        val editor = shadowOf(page).nextStartedActivity
        assertEquals(MaterialEditActivity::class.java.name, editor.component!!.className)
        assertEquals("tpl024", (editor.getSerializableExtra("key_material_item") as com.bi.basesdk.pojo.MaterialItem).biId)
        // The next search page lists both searches in its history.
        val next = Robolectric.buildActivity(MaterialSearchActivity::class.java, intent).setup().get()
        val history = next.findViewById<View>(R.id.mHistoryLayout)
        for (word in listOf("birthday", "love")) {
            val found = ArrayList<View>()
            history.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT)
            assertTrue(word, found.isNotEmpty())
        }
    }

    /** Opens the main screen and taps the home feed's template at that position; returns the editor it starts. */
    private fun tapTemplate(position: Int): MaterialEditActivity {
        val home = homeFeed()
        val main = home.requireActivity()
        val adapter = home.materialAdapter
        // Scrolled to the end, the feed loads its next page (10 a page).
        while (position >= adapter.data.size) {
            val loaded = adapter.data.size
            home.loadData()
            idle(60) { adapter.data.size > loaded }
        }
        // The feed ignores a tap within 800 ms of the previous one (the clock starts near 0).
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        adapter.onItemClickListener.onItemClick(adapter, home.contentRecyclerView, position)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(MaterialEditActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(MaterialEditActivity::class.java, intent).setup().get()
    }

    /** Follows a link naming the template [biId] from the home feed and sets up the editor it opens. */
    private fun openLinkedEditor(biId: String): MaterialEditActivity {
        val main = homeFeed().requireActivity()
        UrlJumper.jump(main, "vfly://open?action=material/edit&bi_id=$biId")
        val intent = generateSequence { shadowOf(main).nextStartedActivity }.first { it.component?.className == MaterialEditActivity::class.java.name }
        return Robolectric.buildActivity(MaterialEditActivity::class.java, intent).setup().get()
    }

    /** A link naming a template (action=material/edit&bi_id, as a push or banner carries) opens the editor on that template, fetched by its id. */
    @Test
    fun aLinkedTemplateIsFetchedByItsId() {
        val editor = openLinkedEditor("tpl005")
        var fragment: MaterialLocalVideoEditFragment? = null
        idle(100) {
            fragment = editor.supportFragmentManager.fragments.filterIsInstance<MaterialLocalVideoEditFragment>().firstOrNull()
            fragment != null
        }
        assertEquals("New Year Fireworks", fragment!!.materialItem.biName)
    }

    /** A link naming a template the server does not have leaves the editor on its load-failed state. */
    @Test
    fun aLinkedTemplateTheServerLacksShowsTheLoadFailure() {
        val editor = openLinkedEditor("tpl_none")
        val status = editor.findViewById<com.dralavo.widget.MultiStatusView>(R.id.multi_status_view)
        idle(100) { status.status == 2 }
        assertEquals(2, status.status)
        assertTrue(editor.supportFragmentManager.fragments.none { it is MaterialLocalVideoEditFragment })
    }

    /** At start the app fetches the server's watermark pack (vfly/getWaterFile) and keeps its zip for the exports' watermark. */
    @Test
    fun theWatermarkPackIsFetchedAtStart() {
        homeFeed()
        val water = Axis.getService(com.ai.fly.material.edit.WaterService::class.java)!!
        idle(100) { water.curWaterResult != null }
        val pack = water.curWaterResult!!
        assertEquals("VFly", pack.name)
        val zip = File(com.dralavo.commonutil.util.AppCacheFileUtil.getCacheDir(".waterUpdate"), pack.md5 + ".zip")
        assertEquals(pack.md5, app.common.util.DownloadTagUtil.getFileMd5(zip))
    }

    /** The editor recommends other templates of its category; a tapped one opens in a new editor in place of this one. */
    @Test
    fun theEditorRecommendsTemplatesOfItsCategory() {
        val editor = tapTemplate(0)
        val first = editor.findViewById<com.ai.fly.view.MaterialItemView>(R.id.materialItemView1)
        idle(60) { first.materialItem != null }
        assertEquals("New Year Fireworks", first.materialItem!!.biName)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        first.performClick()
        val next = shadowOf(editor).nextStartedActivity
        assertEquals(MaterialEditActivity::class.java.name, next.component!!.className)
        assertEquals("tpl005", (next.getSerializableExtra("key_material_item") as com.bi.basesdk.pojo.MaterialItem).biId)
        assertTrue(editor.isFinishing)
    }

    @Test
    fun aTappedTemplateIsMadeIntoTheUsersVideo() {
        // "Make a video": the template's zip is fetched and the editor with its input slots comes up.
        val (editor, fragment) = openSlots(0)
        assertEquals("Diwali Lights", fragment.materialItem.biName)
        typeWords(editor, "Happy Diwali, Asha")
        // "Make a video" again exports; the result page opens on the video.
        val result = export(editor)
        // The typed words went into the template's effect, and the export wrote an MP4 from the template's clip.
        assertTrue(File(fragment.editOptions.inputResourcePath, "effect0.ofeffect").readText().contains("Happy Diwali, Asha"))
        val video = File(result.getStringExtra("key_result_path")!!)
        assertEquals("ftyp", String(video.readBytes().copyOfRange(4, 8)))
        val page = Robolectric.buildActivity(MaterialEditResultActivity::class.java, result).setup().get()
        idle(10)
        assertFalse(page.isFinishing)
        assertTrue(page.supportFragmentManager.fragments.any { it is MaterialLocalVideoResultFragment })
        // The result page plays the video and saves it to the phone's videos.
        val insert = shadowOf(page.contentResolver).insertStatements.last()
        assertEquals(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, insert.uri)
        assertEquals(video.name, insert.contentValues.getAsString(android.provider.MediaStore.MediaColumns.DISPLAY_NAME))
        // The template's download was reported to the server with a valid sign.
        assertTrue(server!!.materialReports.any { it.startsWith("index/sourcedownload tpl001 type=1") })
    }

    /** The close of the export's progress dialog stops the export: the editor stays, and the cancel is reported to the server. */
    @Test
    fun theExportsCloseStopsItInTheEditor() {
        val (editor, _) = openSlots(18)
        typeWords(editor, "Best dad")
        // The button ignores a tap within a second of the previous one.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        editor.findViewById<MaterialSubmitLayout>(R.id.submit_btn).mSubmitLayout.performClick()
        var dialog: android.app.Dialog? = null
        idle(50) {
            dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.closeIv) != null }
            dialog != null
        }
        dialog!!.findViewById<View>(R.id.closeIv).performClick()
        assertFalse(dialog!!.isShowing)
        idle(100) { server!!.materialReports.any { it.startsWith("index/materialmakedetail tpl019 type=1") } }
        assertTrue(server!!.materialReports.toString(), server!!.materialReports.any { it.startsWith("index/materialmakedetail tpl019 type=1") })
        assertFalse(editor.isFinishing)
    }

    /** The text slot opens the text screen; the user types and confirms. */
    private fun typeWords(editor: MaterialEditActivity, words: String) {
        editor.findViewById<View>(R.id.value_et).performClick()
        val textIntent = shadowOf(editor).nextStartedActivityForResult
        assertEquals(InputStringActivity::class.java.name, textIntent.intent.component!!.className)
        val textScreen = Robolectric.buildActivity(InputStringActivity::class.java, textIntent.intent).setup().get()
        textScreen.findViewById<EditText>(R.id.etValue).setText(words)
        textScreen.findViewById<View>(R.id.btnOk).performClick()
        shadowOf(editor).receiveResult(textIntent.intent, shadowOf(textScreen).resultCode, shadowOf(textScreen).resultIntent)
        idle(5)
    }

    /** "Make a video" with the slots filled; returns the result page's intent. */
    private fun export(editor: MaterialEditActivity): Intent {
        editor.findViewById<MaterialSubmitLayout>(R.id.submit_btn).mSubmitLayout.performClick()
        var result: Intent? = null
        idle(300) {
            result = shadowOf(editor).peekNextStartedActivity()
            result != null && result!!.component?.className == MaterialEditResultActivity::class.java.name
        }
        assertEquals(MaterialEditResultActivity::class.java.name, result!!.component!!.className)
        return result!!
    }

    /** Taps the template at that position and "Make a video"; returns the editor once its input slots are up. */
    private fun openSlots(position: Int): Pair<MaterialEditActivity, MaterialLocalVideoEditFragment> {
        val editor = tapTemplate(position)
        var fragment: MaterialLocalVideoEditFragment? = null
        idle(50) {
            fragment = editor.supportFragmentManager.fragments.filterIsInstance<MaterialLocalVideoEditFragment>().firstOrNull()
            fragment != null
        }
        editor.findViewById<MaterialSubmitLayout>(R.id.submit_btn).mSubmitLayout.performClick()
        idle(100) { editor.findViewById<View>(R.id.value_et) != null }
        return editor to fragment!!
    }

    /** The user lets the app read the phone's media library (which holds the files a test put on the phone). */
    private fun phoneMedia() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /** The user taps a slot (its title), picks the phone's first file in the selector, and the slot gets it. */
    private fun pickForSlot(editor: MaterialEditActivity, title: String) {
        val slots = ArrayList<View>()
        editor.window.decorView.findViewsWithText(slots, title, View.FIND_VIEWS_WITH_TEXT)
        // The slot drops taps within 500 ms of an earlier one (the clock of the phone).
        Thread.sleep(600)
        slots.single().performClick()
        val picks = generateSequence { shadowOf(editor).nextStartedActivityForResult }.toList()
        val pick = picks.firstOrNull { it.intent.component?.className == ResourceSelectorActivity::class.java.name }
            ?: throw AssertionError("started: " + picks.map { it.intent } + " toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        val selector = Robolectric.buildActivity(ResourceSelectorActivity::class.java, pick.intent).setup().get()
        var grid: RecyclerView? = null
        idle(100) {
            grid = selector.findViewById(com.yy.bimodule.resourceselector.R.id.res_recycler_iew)
            grid?.findViewHolderForAdapterPosition(0) != null
        }
        grid!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(editor).receiveResult(pick.intent, shadowOf(selector).resultCode, shadowOf(selector).resultIntent)
        idle(5)
    }

    /** A solid 300x400 photo in the phone's media library. */
    private fun phonePhoto(name: String, color: Int) {
        val app = RuntimeEnvironment.getApplication()
        val photo = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name).apply {
            parentFile!!.mkdirs()
            outputStream().use { Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        phoneMedia()
    }

    /** The cropper the picked photo opened, once the photo is read (in the background) and its done has finished it. */
    private fun cropPicked(editor: MaterialEditActivity): Pair<ShadowActivity.IntentForResult, VEImageCropperActivity> {
        val crop = generateSequence { shadowOf(editor).nextStartedActivityForResult }
            .first { it.intent.component?.className == VEImageCropperActivity::class.java.name }
        val cropper = Robolectric.buildActivity(VEImageCropperActivity::class.java, crop.intent).setup().get()
        idle(100) { (cropper.cropImageView.getChildAt(0) as android.widget.ImageView).drawable != null }
        cropper.doneView.performClick()
        idle(100) { cropper.isFinishing }
        return crop to cropper
    }

    private fun ffmpeg(vararg args: String): ByteArray {
        val p = ProcessBuilder(listOf(*args)).redirectError(ProcessBuilder.Redirect.DISCARD).start()
        val out = p.inputStream.readBytes()
        p.waitFor()
        return out
    }

    /** The red of the middle pixel of a video's first frame (0-255). */
    private fun middleRed(video: File): Int =
        ffmpeg("ffmpeg", "-v", "error", "-i", video.path, "-vf", "crop=2:2,scale=1:1", "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-")[0].toInt() and 0xff

    /**
     * The video slot of "Friendship Day" (the home feed's second page) picks a clip from the
     * phone's videos, crops it to the slot's length and size, and the export is made from that clip.
     */
    @Test
    fun theVideoSlotsClipIsMadeIntoTheUsersVideo() {
        val app = RuntimeEnvironment.getApplication()
        // A red 2 s clip (the slot takes clips up to its 2 s) in the phone's videos (the template's own clip is blue).
        val clip = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "friends.mp4").apply { parentFile!!.mkdirs(); delete() }
        ffmpeg("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=c=red:s=320x240:r=25:d=2", "-pix_fmt", "yuv420p", "-y", clip.path)
        phoneMedia()

        val (editor, fragment) = openSlots(11)
        assertEquals("Friendship Day", fragment.materialItem.biName)
        typeWords(editor, "Best friends")
        pickForSlot(editor, "Your clip")
        // The slot sends the clip to the cropper, which writes it at the slot's 240x320.
        val crops = generateSequence { shadowOf(editor).nextStartedActivityForResult }.toList()
        val crop = crops.firstOrNull { it.intent.component?.className == VideoCropActivity::class.java.name }
            ?: throw AssertionError("started: " + crops.map { it.intent } + " toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        val controller = Robolectric.buildActivity(VideoCropActivity::class.java, crop.intent).create().start().postCreate(null).visible()
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        val cropper = controller.resume().get()
        idle(100) { cropper.thumbAdapter != null }
        cropper.findViewById<View>(com.dralavo.videocropper.R.id.trim_tv).performClick()
        idle(200) { cropper.isFinishing }
        shadowOf(editor).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        idle(5)

        val video = File(export(editor).getStringExtra("key_result_path")!!)
        assertEquals("ftyp", String(video.readBytes().copyOfRange(4, 8)))
        // The export's picture is the user's red clip, not the template's blue one.
        assertTrue(middleRed(File(fragment.editOptions.inputResourcePath, "clip0.mp4")) > 200)
        assertTrue(middleRed(video) > 200)
    }

    /**
     * The picture slot of "Wedding Day" has a mask: the photo the user picks opens the mask
     * cropper on the template's mask, whose OK writes the picture at the slot's size as its value.
     */
    @Test
    fun thePictureSlotsMaskCropperWritesTheSlotsPicture() {
        phonePhoto("asha.png", Color.BLUE)
        val (editor, fragment) = openSlots(10)
        assertEquals("Wedding Day", fragment.materialItem.biName)
        pickForSlot(editor, "Your photo in the ring")
        val crops = generateSequence { shadowOf(editor).nextStartedActivityForResult }.toList()
        val crop = crops.firstOrNull { it.intent.component?.className == VEMaskImageCropperActivity::class.java.name }
            ?: throw AssertionError("started: " + crops.map { it.intent } + " toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        val mask = crop.intent.getParcelableExtra<Uri>("ext_key_mask_uri")!!
        assertEquals(File(fragment.editOptions.inputResourcePath, "mask0.png").path, mask.path)
        val cropper = Robolectric.buildActivity(VEMaskImageCropperActivity::class.java, crop.intent).setup().get()
        // The mask is read in the background; the picture is laid out under it.
        idle(100) { cropper.mMaskImageView.drawable != null }
        cropper.findViewById<View>(com.yy.bi.videoeditor.R.id.tv_ok).performClick()
        idle(100) { cropper.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).resultCode)
        shadowOf(editor).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        idle(5)
        val output = crop.intent.getStringExtra("ext_key_output_path")!!
        assertEquals(output, fragment.editOptions.inputBeanList.first { it.path == "photo0.png" }.selectData)
        val picture = BitmapFactory.decodeFile(output)
        assertEquals(120 to 160, picture.width to picture.height)
    }

    /**
     * The plain picture slot of "Funny Face Swap": the picked photo opens the cropper at the
     * slot's 3:4, whose done writes the crop at the slot's 240x320 as the slot's value.
     */
    @Test
    fun thePictureSlotsCropperWritesTheCroppedPhoto() {
        val app = RuntimeEnvironment.getApplication()
        // A wide photo, red in the middle and blue at the sides: the centred 3:4 window is all red.
        val photo = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "wide.png").apply {
            parentFile!!.mkdirs()
            val bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
            Canvas(bitmap).drawRect(50f, 0f, 350f, 300f, Paint().apply { color = Color.RED })
            outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        phoneMedia()
        val (editor, fragment) = openSlots(3)
        assertEquals("Funny Face Swap", fragment.materialItem.biName)
        pickForSlot(editor, "Your photo")
        val (crop, cropper) = cropPicked(editor)
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).resultCode)
        shadowOf(editor).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        idle(5)
        val output = crop.intent.getParcelableExtra<Uri>("OUTPUT_URI")!!.path!!
        assertEquals(output, fragment.editOptions.inputBeanList.first { it.path == "photo.png" }.selectData)
        val picture = BitmapFactory.decodeFile(output)
        assertEquals(240 to 320, picture.width to picture.height)
        assertEquals(Color.RED, picture.getPixel(0, 0))
    }

    /**
     * The server's AI configuration (ai/getAiExtConf, read as the editor opens) asks a face for
     * the "face_swap" slot of "Mother's Day": a photo without one gets the face prompt, not the cropper.
     */
    @Test
    fun theServersAiConfigAsksForAFaceInTheSlotsPhoto() {
        val app = RuntimeEnvironment.getApplication()
        phonePhoto("sky.png", Color.BLUE)
        val (editor, fragment) = openSlots(17)
        assertEquals("Mother's Day", fragment.materialItem.biName)
        pickForSlot(editor, "Your photo with mum")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog != null && dialog.isShowing)
        assertEquals(app.getString(com.yy.bi.videoeditor.R.string.video_editor_select_a_face_photo),
            dialog.findViewById<android.widget.TextView>(android.R.id.message).text.toString())
        val started = generateSequence { shadowOf(editor).nextStartedActivityForResult }.map { it.intent.component?.className }.toList()
        assertFalse(started.toString(), started.contains(VEImageCropperActivity::class.java.name))
    }

    /**
     * The picture slot of "Cartoon Me" (server style "invert") sends the cropped photo to the
     * server's picture AI (index/uploadImg, vfly/ugatit, vfly/queryUgatit) and puts the picture it
     * makes (the stand-in inverts the colours) into the template as the slot's picture.
     */
    @Test
    fun theServersPictureAiRemakesThePictureSlotsPhoto() {
        phonePhoto("red.png", Color.RED)
        val (editor, fragment) = openSlots(24)
        assertEquals("Cartoon Me", fragment.materialItem.biName)
        pickForSlot(editor, "Your photo to cartoon")
        val (crop, cropper) = cropPicked(editor)
        shadowOf(editor).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        val slotPicture = File(fragment.editOptions.inputResourcePath, "photo.png")
        val made = { BitmapFactory.decodeFile(slotPicture.path)?.getPixel(120, 160) }
        idle(300) { made() == Color.CYAN }
        assertEquals(Color.CYAN, made())
    }

    /**
     * The picture AI slot's error path: while the server is down the photo's upload to the picture AI fails and the
     * slot offers a retry; once the server is back, Retry sends the same photo again and the slot
     * gets the made picture.
     */
    @Test
    fun aFailedPictureAiUploadIsRetriedFromItsDialog() {
        phonePhoto("red.png", Color.RED)
        val (editor, fragment) = openSlots(24)
        pickForSlot(editor, "Your photo to cartoon")
        val (crop, cropper) = cropPicked(editor)
        server!!.setFailing(true)
        try {
            shadowOf(editor).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
            idle(300) { (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.isShowing == true }
        } finally {
            server!!.setFailing(false)
        }
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals("Upload image failed.", dialog.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
        val slotPicture = File(fragment.editOptions.inputResourcePath, "photo.png")
        val made = { BitmapFactory.decodeFile(slotPicture.path)?.getPixel(120, 160) }
        assertEquals(Color.RED, made())
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle(300) { made() == Color.CYAN }
        assertEquals(Color.CYAN, made())
    }

    /** A template whose text names a font gets that font from the server (vfly/getFontByName and its file) before its editor opens. */
    @Test
    fun aTemplatesFontIsFetchedBeforeItsEditorOpens() {
        val (_, fragment) = openSlots(4)
        assertEquals("New Year Fireworks", fragment.materialItem.biName)
        val font = File(fragment.editOptions.fontResourcePath, "DejaVu Sans.ttf")
        assertEquals(File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf").length(), font.length())
        assertEquals(listOf(0, 1, 0, 0), font.readBytes().take(4).map { it.toInt() })
    }

    /** The lyric slot opens the lyric screen; the user's changed line is written into the template's lyric file. */
    @Test
    fun theLyricSlotWritesTheUsersLines() {
        val (editor, fragment) = openSlots(4)
        val slots = ArrayList<View>()
        editor.window.decorView.findViewsWithText(slots, "Happy New Year", View.FIND_VIEWS_WITH_TEXT)
        slots.single().performClick()
        val lyricIntent = shadowOf(editor).nextStartedActivityForResult
        assertEquals(InputLyricActivity::class.java.name, lyricIntent.intent.component!!.className)
        val lyricScreen = Robolectric.buildActivity(InputLyricActivity::class.java, lyricIntent.intent).setup().get()
        val rows = lyricScreen.findViewById<RecyclerView>(R.id.recyclerView)
        rows.measure(0, 0)
        rows.layout(0, 0, 1080, 1920)
        // The user touches the first line and types.
        val line = rows.getChildAt(0).findViewById<EditText>(R.id.value_et)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            line.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0))
        }
        line.setText("Happy New Year, Ravi")
        lyricScreen.findViewById<View>(R.id.rightBtn).performClick()
        shadowOf(editor).receiveResult(lyricIntent.intent, shadowOf(lyricScreen).resultCode, shadowOf(lyricScreen).resultIntent)
        idle(10)
        val lyric = File(fragment.editOptions.inputResourcePath, "lyric0.json").readText()
        assertTrue(lyric, lyric.contains("Happy New Year, Ravi") && lyric.contains("Fireworks tonight"))
    }

    /** The open-camera slot opens the effect camera; the clip it records goes into the template's folder. */
    @Test
    fun theOpenCameraSlotTakesTheRecordedClip() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE)
        val (editor, fragment) = openSlots(5)
        val slots = ArrayList<View>()
        editor.window.decorView.findViewsWithText(slots, "Record yourself", View.FIND_VIEWS_WITH_TEXT)
        slots.single().performClick()
        idle(5)
        val camera = shadowOf(editor).nextStartedActivityForResult
        assertEquals(EffectRecordActivity::class.java.name, camera.intent.component!!.className)
        // What the effect camera hands back after recording (the recorder stands at the camera's boundary).
        val clip = File(app.cacheDir, "take.mp4").apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        val recorded = EffectRecordData().apply {
            replaceIndex = -1
            videoList = arrayListOf(clip.path)
            firstFrameList = arrayListOf("")
            durationList = floatArrayOf(2f)
        }
        shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("recode_data", recorded))
        idle(10)
        assertTrue(clip.readBytes().contentEquals(File(fragment.editOptions.inputResourcePath, "cam0.mp4").readBytes()))
    }

    /** A text slot with server AI processing sends the user's words to the server's AI job and writes its result into the template's effect. */
    @Test
    fun theServerProcessesATextSlotsWords() {
        val (editor, fragment) = openSlots(7)
        assertEquals("Birthday Cake", fragment.materialItem.biName)
        typeWords(editor, "Happy birthday Meera")
        val effect = File(fragment.editOptions.inputResourcePath, "effect1.ofeffect")
        idle(100) { effect.readText().contains("HAPPY BIRTHDAY MEERA") }
        assertTrue(effect.readText(), effect.readText().contains("HAPPY BIRTHDAY MEERA"))
    }

    /** The music slot opens the music store; the clip of the song the user picks becomes the template's music. */
    @Test
    fun theMusicSlotTakesTheSongPickedInTheMusicStore() {
        val (editor, fragment) = openSlots(1)
        val slots = ArrayList<View>()
        editor.window.decorView.findViewsWithText(slots, "Your music", View.FIND_VIEWS_WITH_TEXT)
        slots.first().performClick()
        val pick = generateSequence { shadowOf(editor).nextStartedActivityForResult }
            .first { it.intent.component?.className == MusicStoreActivity::class.java.name }
        val store = Robolectric.buildActivity(MusicStoreActivity::class.java, pick.intent).setup().get()
        store.findViewById<ViewPager>(com.bi.musicstore.R.id.music_store_pager).currentItem = 1
        var list: RecyclerView? = null
        idle(100) {
            val featured = store.supportFragmentManager.fragments.firstOrNull { it is MusicFeaturedFragment }
            list = featured?.view?.findViewById(com.bi.musicstore.R.id.recyclerView)
            list?.findViewHolderForAdapterPosition(1) != null
        }
        // The user clips "Morning Walk" (row 1, under the header) to the slot's length.
        list!!.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(com.bi.musicstore.R.id.musicClip).performClick()
        var clip: androidx.fragment.app.DialogFragment? = null
        idle(100) {
            val featured = store.supportFragmentManager.fragments.first { it is MusicFeaturedFragment }
            clip = featured.childFragmentManager.findFragmentByTag("MusicClipComponent") as? androidx.fragment.app.DialogFragment
            clip?.view != null
        }
        clip!!.requireView().findViewById<View>(com.bi.musicstore.R.id.actionBtn).performClick()
        idle(200) { store.isFinishing }
        shadowOf(editor).receiveResult(pick.intent, shadowOf(store).resultCode, shadowOf(store).resultIntent)
        val music = File(fragment.editOptions.inputResourcePath, "music.m4a")
        idle(100) { music.length() > 0 }
        val clipped = MusicStoreAPI.parseActivityResult(shadowOf(store).resultCode, shadowOf(store).resultIntent)!!.item.musicClipPath!!
        assertTrue(File(clipped).readBytes().contentEquals(music.readBytes()))
    }

    /**
     * "Sing Along", a song with a lyric in the music store's Festival category, picked for the music slot:
     * the slot downloads its lyric from the server and shows the lyric button.
     */
    @Test
    fun theMusicSlotDownloadsTheLyricOfTheSongPickedInACategory() {
        val (editor, fragment) = openSlots(1)
        assertEquals("Happy Birthday Balloons", fragment.materialItem.biName)
        val slots = ArrayList<View>()
        editor.window.decorView.findViewsWithText(slots, "Your music", View.FIND_VIEWS_WITH_TEXT)
        slots.first().performClick()
        val pick = generateSequence { shadowOf(editor).nextStartedActivityForResult }
            .first { it.intent.component?.className == MusicStoreActivity::class.java.name }
        val store = Robolectric.buildActivity(MusicStoreActivity::class.java, pick.intent).setup().get()
        // The store's local tab asks for storage, and the user declines. The system answers such a request before
        // the store's later results: the store's fragments take their results in the order they asked.
        val asked = shadowOf(store).lastRequestedPermission
        store.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        store.findViewById<ViewPager>(com.bi.musicstore.R.id.music_store_pager).currentItem = 1
        var chips: LinearLayout? = null
        idle(150) {
            val featured = store.supportFragmentManager.fragments.firstOrNull { it is MusicFeaturedFragment }
            val adapter = featured?.view?.findViewById<RecyclerView>(com.bi.musicstore.R.id.recyclerView)?.adapter as? MusicFeaturedAdapter
            chips = (adapter?.headerLayout?.getChildAt(0) as? HorizontalScrollView)?.getChildAt(0) as? LinearLayout
            (chips?.childCount ?: 0) == 3
        }
        // The "Festival" chip opens the category's page.
        chips!!.getChildAt(2).performClick()
        val categoryPick = generateSequence { shadowOf(store).nextStartedActivityForResult }
            .first { it.intent.component?.className == MusicCategoryActivity::class.java.name }
        val category = Robolectric.buildActivity(MusicCategoryActivity::class.java, categoryPick.intent).setup().get()
        var list: RecyclerView? = null
        var row = -1
        idle(150) {
            // The category's page loads after a short delay.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            list = category.findViewById(com.bi.musicstore.R.id.recyclerView)
            val adapter = list?.adapter as? MusicFeaturedAdapter
            val index = adapter?.data?.indexOfFirst { it.name == "Sing Along" } ?: -1
            row = if (index < 0) -1 else index + adapter!!.headerLayoutCount
            if (row >= 0) list!!.scrollToPosition(row)
            row >= 0 && list!!.findViewHolderForAdapterPosition(row) != null
        }
        list!!.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(com.bi.musicstore.R.id.musicClip).performClick()
        var clip: DialogFragment? = null
        idle(150) {
            val songs = category.supportFragmentManager.fragments.first { it is MusicCategoryFragment }
            clip = songs.childFragmentManager.findFragmentByTag("MusicClipComponent") as? DialogFragment
            clip?.view != null
        }
        clip!!.requireView().findViewById<View>(com.bi.musicstore.R.id.actionBtn).performClick()
        idle(200) { category.isFinishing }
        // The category page's pick ends the store with it, and the store's ends in the editor's slot.
        shadowOf(store).receiveResult(categoryPick.intent, shadowOf(category).resultCode, shadowOf(category).resultIntent)
        assertTrue(store.isFinishing)
        shadowOf(editor).receiveResult(pick.intent, shadowOf(store).resultCode, shadowOf(store).resultIntent)
        // The song's lyric comes down into the editor's lyric folder, named by the lyric URL's last segment.
        val lyric = File(JalveVan.getInstance().cache.lyricDir, "114.lrc")
        val button = editor.findViewById<View>(com.yy.bi.videoeditor.R.id.lyric_btn)
        idle(150) { lyric.isFile && button.visibility == View.VISIBLE }
        assertTrue(lyric.isFile && lyric.readText().contains("Sing along with me") && lyric.readText().contains("All night long"))
        assertEquals(View.VISIBLE, button.visibility)
    }

    /** A SkyMedia template (user_sky_media, engine 1) opens the SkyMedia editor, which exports the user's video through the SkyMedia timeline. */
    @Test
    fun aSkyMediaTemplateIsMadeWithTheSkyMediaEditor() {
        val (editor, fragment) = openSlots(8)
        assertEquals("Dance Party", fragment.materialItem.biName)
        assertTrue(fragment is MaterialLocalVideoEditFragment2)
        assertTrue(fragment.playerFragment is com.ai.material.videoeditor3.ui.VideoEditFragment)
        typeWords(editor, "Let's dance")
        val result = export(editor)
        val video = File(result.getStringExtra("key_result_path")!!)
        assertEquals("ftyp", String(video.readBytes().copyOfRange(4, 8)))
        val page = Robolectric.buildActivity(MaterialEditResultActivity::class.java, result).setup().get()
        idle(10)
        assertTrue(page.supportFragmentManager.fragments.any { it is MaterialLocalVideoResultFragment })
    }

    /** A picture template exports a picture; its result page shows it and saves it to the phone's pictures. */
    @Test
    fun aPictureTemplateEndsOnTheImageResultPage() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val (editor, fragment) = openSlots(9)
        assertEquals("local_sdk_pic", fragment.materialItem.biCateType)
        typeWords(editor, "Retro me")
        val result = export(editor)
        val picture = File(result.getStringExtra("key_result_path")!!)
        assertTrue(picture.name.endsWith(".jpg"))
        assertEquals(listOf(0xff, 0xd8), picture.readBytes().take(2).map { it.toInt() and 0xff })
        val page = Robolectric.buildActivity(MaterialEditResultActivity::class.java, result).setup().get()
        idle(10)
        assertTrue(page.supportFragmentManager.fragments.any { it is MaterialImageResultFragment })
        val insert = shadowOf(app.contentResolver).insertStatements.last()
        assertEquals(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.uri)
        assertEquals("image/jpeg", insert.contentValues.getAsString(android.provider.MediaStore.MediaColumns.MIME_TYPE))
        // The image crop (MaterialImageCropActivity; nothing in the app starts it), started from the
        // result page on its picture under a 240x320 mask: OK writes the mask's crop rect of the picture.
        val mask = File(app.cacheDir, "mask.png").apply {
            outputStream().use { Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val cropped = File(app.cacheDir, "cropped.png").apply { delete() }
        MaterialImageCropActivity.startCrop(page, 7, Uri.fromFile(picture), Uri.fromFile(mask), android.graphics.Rect(0, 0, 120, 160), cropped.path)
        val crop = shadowOf(page).nextStartedActivityForResult
        val cropper = Robolectric.buildActivity(MaterialImageCropActivity::class.java, crop.intent).setup().get()
        idle(100) { cropper.maskImageView.drawable != null }
        cropper.findViewById<View>(R.id.tv_ok).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).resultCode)
        val part = BitmapFactory.decodeFile(cropped.path)
        assertEquals(120 to 160, part.width to part.height)
        assertEquals(255, Color.alpha(part.getPixel(60, 80)))
    }

    /** A paid template stays locked for a new user: once its resources are in, "Make a video" goes to the purchase (PayService), never to the export. */
    @Test
    fun aPaidTemplateAsksANewUserToBuyIt() {
        val editor = tapTemplate(2)
        var fragment: MaterialLocalVideoEditFragment? = null
        idle(50) {
            fragment = editor.supportFragmentManager.fragments.filterIsInstance<MaterialLocalVideoEditFragment>().firstOrNull()
            fragment != null
        }
        assertEquals("Love Story", fragment!!.materialItem.biName)
        val submit = editor.findViewById<MaterialSubmitLayout>(R.id.submit_btn)
        submit.mSubmitLayout.performClick()
        idle(100) { editor.findViewById<View>(R.id.value_et) != null }
        while (shadowOf(editor).nextStartedActivity != null) { }
        // The click after the download meets the paywall.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val clickTime = System.currentTimeMillis() - 1000
        submit.mSubmitLayout.performClick()
        idle(60)
        val started = generateSequence { shadowOf(editor).nextStartedActivity }.map { it.component?.className }.toList()
        assertFalse(started.toString(), started.contains(MaterialEditResultActivity::class.java.name))
        assertTrue(File(fragment!!.editOptions.outputVideoPath).listFiles { f -> f.name.endsWith(".mp4") && f.lastModified() >= clickTime }.isNullOrEmpty())
    }

    /** "Make a video" once the template's resources are in; returns the dialog it shows, if any. */
    private fun tapMake(editor: MaterialEditActivity): android.app.Dialog? {
        while (shadowOf(editor).nextStartedActivity != null) { }
        val before = ShadowDialog.getLatestDialog()
        // The button ignores a tap within a second of the previous one.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        editor.findViewById<MaterialSubmitLayout>(R.id.submit_btn).mSubmitLayout.performClick()
        idle(10)
        val started = generateSequence { shadowOf(editor).nextStartedActivity }.map { it.component?.className }.toList()
        assertFalse(started.toString(), started.contains(MaterialEditResultActivity::class.java.name))
        return ShadowDialog.getLatestDialog()?.takeIf { it !== before && it.isShowing }
    }

    /** A comment-locked template asks a new user to rate the app; a rating (the store opens) unlocks it for good. */
    @Test
    fun theCommentLockAsksForARatingThenLetsTheUserMake() {
        val (editor, fragment) = openSlots(14)
        assertEquals("Road Trip", fragment.materialItem.biName)
        typeWords(editor, "On the road")
        val dialog = tapMake(editor)!!
        dialog.findViewById<View>(com.ai.fly.ixrino.R.id.ixPositiveTv).performClick()
        val store = shadowOf(editor).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertTrue(store.dataString, store.dataString!!.endsWith("id=" + editor.packageName))
        val video = File(export(editor).getStringExtra("key_result_path")!!)
        assertEquals("ftyp", String(video.readBytes().copyOfRange(4, 8)))
    }

    /** An install-locked template sends a new user to the named app's page; once that app is on the phone the template is made. */
    @Test
    fun theInstallLockHoldsUntilTheNamedAppIsInstalled() {
        val (editor, fragment) = openSlots(15)
        assertEquals("Cricket Fever", fragment.materialItem.biName)
        typeWords(editor, "Six!")
        val dialog = tapMake(editor)!!
        dialog.findViewById<View>(com.ai.fly.ixrino.R.id.installButtonTv).performClick()
        idle(5)
        // The app's download link opens outside the app (the web route's page).
        val page = shadowOf(editor).nextStartedActivity
        assertEquals("https://apps.example.com/scorebuddy.apk", page.getStringExtra("url"))
        // Not installed yet: the lock shows again.
        assertTrue(tapMake(editor) != null)
        shadowOf(editor.packageManager).installPackage(android.content.pm.PackageInfo().apply { packageName = "com.example.scorebuddy" })
        val video = File(export(editor).getStringExtra("key_result_path")!!)
        assertEquals("ftyp", String(video.readBytes().copyOfRange(4, 8)))
    }

    /** With WhatsApp on the phone, a share-locked template asks a new user to share it there; the share's return unlocks it. */
    @Test
    fun theShareLockUnlocksOnceSharedOnWhatsApp() {
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(android.content.pm.PackageInfo().apply { packageName = "com.whatsapp" })
        val (editor, fragment) = openSlots(16)
        assertEquals("Monsoon Dance", fragment.materialItem.biName)
        typeWords(editor, "Rain dance")
        val dialog = tapMake(editor)!!
        dialog.findViewById<View>(R.id.share_dialog_yes_btn).performClick()
        val share = shadowOf(editor).nextStartedActivityForResult
        assertEquals(2020, share.requestCode)
        assertEquals("com.whatsapp", share.intent.`package`)
        assertEquals("Make your own monsoon video with VFly", share.intent.getStringExtra(Intent.EXTRA_TEXT))
        // WhatsApp hands back the share.
        shadowOf(editor).receiveResult(share.intent, Activity.RESULT_OK, null)
        idle(50) { !fragment.viewModel.checkNeedUnlock() }
        val video = File(export(editor).getStringExtra("key_result_path")!!)
        assertEquals("ftyp", String(video.readBytes().copyOfRange(4, 8)))
    }

    /** A member (a subscription the billing stand-in reports, taken in as at the app's start) makes the paid template. */
    @Test
    fun aMemberMakesThePaidTemplate() {
        BillingClient.setPurchasesForTest(listOf(Purchase("t-member", listOf("vip_month"), Purchase.PurchaseState.PURCHASED, true)))
        try {
            BillingHelper.getInstance().queryPurchases("subs", VFlyApplication.PurchaseListener, null)
            idle(5)
            val (editor, fragment) = openSlots(2)
            assertEquals("Love Story", fragment.materialItem.biName)
            typeWords(editor, "Forever")
            val video = File(export(editor).getStringExtra("key_result_path")!!)
            assertEquals("ftyp", String(video.readBytes().copyOfRange(4, 8)))
        } finally {
            BillingClient.setPurchasesForTest(null)
            Axis.getService(com.ai.fly.login.LoginService::class.java)?.setSubsPurchase(null)
        }
    }
}

package com.dralavo.davinci

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import app.layer.TextLayer
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dralavo.davinci.editor.BgListFragment
import com.dralavo.davinci.editor.BgMainFragment
import com.dralavo.davinci.editor.DeTextInputActivity
import com.dralavo.davinci.editor.StickerListFragment
import com.dralavo.davinci.editor.adapter.StickerListAdapter
import com.dralavo.davinci.editor.segment.SegmentViewModel
import app.material.home.MaterialHomeFragment
import com.ai.fly.base.service.CommonService
import com.ai.fly.biz.main.MainActivity
import com.ai.fly.biz.material.edit.MaterialEditResultActivity
import com.ai.fly.biz.material.edit.MaterialPreviewFragment
import com.dralavo.davinci.widget.DavinciView
import com.dralavo.davinci.widget.DeColorCircleView
import com.dralavo.davinci.widget.DeColorPickerView
import com.dralavo.venus.VenusResourceInternal
import com.dralavo.venus.VenusResourceService
import com.flyco.tablayout.CommonTabLayout
import com.yy.bimodule.resourceselector.resource.ResourceImageCropActivity
import com.yy.bimodule.resourceselector.resource.ResourceSelectorActivity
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import tv.athena.core.axis.Axis
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * From the home tab's "magic picture" entry to the saved PNG: the user picks a photo of an object on a
 * plain background, the segment page cuts the object out (the Venus stand-in's mask), the editor places the
 * cut-out, and "Done" writes the picture and opens the result page on it; decorated with a background
 * and a sticker of the server's lists, the PNG shows them; typed text becomes a styled text layer. Native graphics, so that the pictures are really
 * drawn, on a phone-sized screen (the cut-out takes two thirds of the screen, the background the canvas).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class CutoutSaveJobTest {

    private val app get() = RuntimeEnvironment.getApplication()

    companion object {
        private lateinit var server: StubServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val file = File(CutoutSaveJobTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.stop()
        }
    }

    @Before
    fun buildServices() {
        dropServices()
        Axis.getService(VenusResourceService::class.java)!!.init(app)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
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
            Thread.sleep(200)
        }
        return false
    }

    private fun <T : Activity> nextStarted(from: Activity, type: Class<T>): Intent? =
        generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component?.className == type.name }

    private fun <T : Activity> nextForResult(from: Activity, type: Class<T>): ShadowActivity.IntentForResult? =
        generateSequence { shadowOf(from).nextStartedActivityForResult }.firstOrNull { it.intent.component?.className == type.name }

    /** A photo of a red square on a plain white background, in the device's Pictures folder. */
    private fun photo(): File {
        val bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.WHITE)
            for (x in 30 until 70) for (y in 30 until 70) setPixel(x, y, Color.RED)
        }
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        return File(dir, "toy.png").apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
    }

    /** Home tab → "magic picture" → the cut-out editor, shown on screen. */
    private fun openEditor(): DavinciEditorActivity {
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
        assertTrue("editor ready", waitFor { editor.findViewById<View>(R.id.addSegmentItemBtn) != null })
        return editor
    }

    /** "Add" → the selector lists the device's photo → tapped, cropped → handed back to the segment page. */
    private fun pickPhoto(editor: DavinciEditorActivity) {
        val (pick, selector) = openSelector(editor)
        val grid = selector.findViewById<RecyclerView>(com.yy.bimodule.resourceselector.R.id.res_recycler_iew)
        assertTrue("photo listed", waitFor { grid.findViewHolderForAdapterPosition(1) != null })
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val crop = nextForResult(selector, ResourceImageCropActivity::class.java)!!
        val cropper = Robolectric.buildActivity(ResourceImageCropActivity::class.java, crop.intent).setup().get()
        assertTrue("photo shown for cropping", waitFor {
            cropper.findViewById<com.theartofdev.edmodo.cropper.CropImageView>(com.yy.bimodule.resourceselector.R.id.cropImageView).croppedImage != null
        })
        cropper.findViewById<View>(com.yy.bimodule.resourceselector.R.id.btn_done).performClick()
        assertTrue("cropped", waitFor { cropper.isFinishing })
        shadowOf(selector).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        assertTrue(selector.isFinishing)
        shadowOf(editor).receiveResult(pick.intent, shadowOf(selector).resultCode, shadowOf(selector).resultIntent)
    }

    /** "Add": the selector opened, once it lists pictures (after its camera entry). */
    private fun openSelector(editor: DavinciEditorActivity): Pair<ShadowActivity.IntentForResult, ResourceSelectorActivity> {
        editor.findViewById<View>(R.id.addSegmentItemBtn).performClick()
        var pick: ShadowActivity.IntentForResult? = null
        assertTrue("selector opened", waitFor { pick = nextForResult(editor, ResourceSelectorActivity::class.java); pick != null })
        val selector = Robolectric.buildActivity(ResourceSelectorActivity::class.java, pick!!.intent).setup().get()
        assertTrue("photos listed", waitFor {
            (selector.findViewById<RecyclerView>(com.yy.bimodule.resourceselector.R.id.res_recycler_iew)?.adapter?.itemCount ?: 0) >= 2
        })
        return pick!! to selector
    }

    /** "Add" again: how many pictures the selector lists (after its camera entry). */
    private fun listed(editor: DavinciEditorActivity): Int =
        openSelector(editor).second.findViewById<RecyclerView>(com.yy.bimodule.resourceselector.R.id.res_recycler_iew).adapter!!.itemCount - 1

    private fun allFragments(fm: FragmentManager): List<Fragment> =
        fm.fragments.flatMap { listOf(it) + allFragments(it.childFragmentManager) }

    /** The shown list page of that background or sticker category. */
    private inline fun <reified T : Fragment> listPage(editor: Activity, type: String): T? =
        allFragments((editor as DavinciEditorActivity).supportFragmentManager).filterIsInstance<T>()
            .firstOrNull { it.arguments?.getString("category_type") == type && it.view != null }

    /** Taps the list item at that position once it is laid out. */
    private fun tapItem(page: Fragment?, position: Int): Boolean {
        val holder = page?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.findViewHolderForAdapterPosition(position) ?: return false
        holder.itemView.performClick()
        return true
    }

    private fun tab(tabLayout: ViewGroup, index: Int): View = (tabLayout.getChildAt(0) as ViewGroup).getChildAt(index)

    /** The cut-out editor with the photo's cut-out placed, the first server background applied. */
    private fun cutOut(): DavinciEditorActivity {
        photo()
        val editor = openEditor()
        pickPhoto(editor)
        val canvas = editor.findViewById<DavinciView>(R.id.davinciView)
        assertTrue("cut-out placed", waitFor {
            editor.findViewById<CommonTabLayout>(R.id.segmentTabLayout).visibility == View.VISIBLE && canvas.hasSegmentLayer()
        })
        val cutout = BitmapFactory.decodeFile(ViewModelProvider(editor)[SegmentViewModel::class.java].selectedSegment!!.segmentPath)
        assertTrue("the object is kept", near(cutout.getPixel(cutout.width / 2, cutout.height / 2), Color.RED))
        // The background panel opens on the server's first category, whose first background is applied.
        assertTrue("first background applied", waitFor { canvas.imageBgLayer?.bitmap?.getPixel(0, 0) == Color.WHITE })
        return editor
    }

    /** "Done": the picture is written and the result page opens with it; the written PNG. */
    private fun done(editor: DavinciEditorActivity): Bitmap {
        editor.findViewById<View>(R.id.doneBtn).performClick()
        var result: Intent? = null
        assertTrue("result page opened", waitFor { result = nextStarted(editor, MaterialEditResultActivity::class.java); result != null })
        assertTrue(editor.isFinishing)
        val saved = File((result!!.getSerializableExtra("extra_output_result") as DavinciResult).resultPath)
        assertTrue(saved.isFile)
        // The result page shows that picture.
        val page = Robolectric.buildActivity(MaterialEditResultActivity::class.java, result).setup().get()
        val preview = page.supportFragmentManager.findFragmentById(android.R.id.content) as MaterialPreviewFragment
        assertEquals(saved.absolutePath, preview.requireArguments().getString("arg_cover_url"))
        return BitmapFactory.decodeFile(saved.absolutePath)
    }

    private fun count(png: Bitmap, color: Int): Int {
        val pixels = IntArray(png.width * png.height)
        png.getPixels(pixels, 0, png.width, 0, 0, png.width, png.height)
        return pixels.count { near(it, color) }
    }

    /** The colour, kept (the cut-out's edge rule keeps the object at nearly full alpha). */
    private fun near(pixel: Int, color: Int): Boolean =
        Color.alpha(pixel) > 200 && Math.abs(Color.red(pixel) - Color.red(color)) < 8 &&
            Math.abs(Color.green(pixel) - Color.green(color)) < 8 && Math.abs(Color.blue(pixel) - Color.blue(color)) < 8

    @Test
    fun theMagicPictureEntryCutsOutThePhotoAndSavesThePng() {
        val editor = cutOut()
        // The album category's "no background" entry: the cut-out alone.
        val canvas = editor.findViewById<DavinciView>(R.id.davinciView)
        assertTrue("album category listed", waitFor { tapItem(listPage<BgListFragment>(editor, "localAlbum"), 1) })
        assertTrue("background cleared", waitFor { !canvas.hasImgBgLayer() })

        val png = done(editor)
        assertTrue("the object, in the middle", near(png.getPixel(png.width / 2, png.height / 2), Color.RED))
        assertEquals("no background", 0, Color.alpha(png.getPixel(2, 2)))
        // Picking again, the selector lists the user's photo only, not the app's working files (its external cache).
        assertEquals("the user's photo only", 1, listed(openEditor()))
    }

    @Test
    fun aServerBackgroundAndStickerDecorateTheSavedPng() {
        val editor = cutOut()
        val canvas = editor.findViewById<DavinciView>(R.id.davinciView)
        val blue = Color.parseColor("#1E88E5")
        val pink = Color.parseColor("#E91E63")

        // Background panel: the "Scenery" category's "Beach".
        val categories = allFragments(editor.supportFragmentManager).filterIsInstance<BgMainFragment>().first()
            .requireView().findViewById<ViewGroup>(R.id.tabLayout)
        assertTrue("background categories", waitFor { (categories.getChildAt(0) as ViewGroup).childCount == 3 })
        tab(categories, 2).performClick()
        assertTrue("beach listed", waitFor { tapItem(listPage<BgListFragment>(editor, "scenery"), 0) })
        assertTrue("beach applied", waitFor { canvas.imageBgLayer?.bitmap?.getPixel(0, 0) == blue })

        // Sticker tab: the "Cute" category's "Heart" (after the category's own-picture entry).
        tab(editor.findViewById(R.id.segmentTabLayout), 2).performClick()
        assertTrue("heart listed", waitFor { tapItem(listPage<StickerListFragment>(editor, "cute"), 1) })
        assertTrue("heart placed", waitFor { count(exportNow(canvas), pink) > 0 })

        val png = done(editor)
        assertTrue("the beach behind, most of the picture", count(png, blue) > png.width * png.height / 2)
        assertTrue("the cut-out", count(png, Color.RED) > 0)
        assertTrue("the heart", count(png, pink) > 0)
    }

    @Test
    fun typedAndStyledTextBecomesATextLayer() {
        val editor = cutOut()
        // The "Text" tab, then "add text": the text input opens.
        tab(editor.findViewById(R.id.segmentTabLayout), 3).performClick()
        ShadowLooper.idleMainLooper()
        val addText = editor.findViewById<View>(R.id.btnAddText)
        assertTrue("add-text entry shown", waitFor { addText.isShown })
        addText.performClick()
        val input = nextForResult(editor, DeTextInputActivity::class.java)!!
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

    private fun circles(view: View): List<DeColorCircleView> = when (view) {
        is DeColorCircleView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { circles(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** What the canvas would save now (DavinciView.export into a scratch file, without the watermark). */
    private fun exportNow(canvas: DavinciView): Bitmap {
        val file = File.createTempFile("canvas", ".png", app.cacheDir)
        canvas.export(file.absolutePath, false, null)
        return BitmapFactory.decodeFile(file.absolutePath)
    }
}

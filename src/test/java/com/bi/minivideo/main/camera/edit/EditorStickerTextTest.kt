/*
 * Exercises the editor's sticker and text tools under Robolectric, from placing a sticker through
 * to the export's filter config. Tests open EditActivity on a recorded take, reach panels through
 * the bottom fragment's buttons, and act on the one StickerView held by stickerOperateFragment.
 * placeServerSticker and typeText wrap the panel and keyboard steps, and tapIcon taps a corner of
 * the current sticker. Results are read from three places: the view's sticker list, the draft's
 * stickers string that draftStickers reads fresh through DraftDirectory, and, for export, the JSON
 * held by ExportDataCache once the export service has started. Draft writes and downloads land
 * asynchronously, so checks are wrapped in waitFor.
 */
package com.bi.minivideo.main.camera.edit

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import app.core.naming.ClickUtils
import app.expose.export.ExportDataCache
import app.publish.PublishDialogFragment
import app.sticker.edit.StickerGridFragment
import app.sticker.edit.StickerItem2
import app.video.main.draft.DraftDirectory
import com.ai.fly.R
import com.ai.fly.login.LoginService
import com.bi.minivideo.expose.export.ExportService
import com.bi.minivideo.main.camera.edit.model.LocalEffectItem
import com.bi.minivideo.main.camera.edit.stickerdata.TextStickerData
import com.bi.minivideo.main.camera.edit.viewmodel.VideoEditViewModel
import com.bi.minivideo.main.camera.record.EditorSteps
import com.bi.minivideo.widget.sticker.StickerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import tv.athena.core.axis.Axis
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * From MainActivity's Record button: in the editor, a sticker of the sticker server (an animated
 * one, its frames as PNGs) and an emoji are placed on the video, kept in the draft and handed to the
 * export as sticker effects; typed text becomes a PNG sticker. Then the rules they rest on: delete,
 * the limit of ten server stickers, an empty text, editing a text sticker in place.
 */
@RunWith(RobolectricTestRunner::class)
class EditorStickerTextTest : EditorSteps() {

    @Before
    fun acceptTheFirstTap() {
        // The editor's double-tap guard is static: a tap time of the previous test must not swallow this one's.
        ClickUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
    }

    /**
     * setup() takes the activity through create, start and resume, so its fragments exist when
     * tests look them up.
     */
    private fun openEditor(): EditActivity =
            Robolectric.buildActivity(EditActivity::class.java, recordTakeForTheEditor()).setup().get()

    private fun bottomButton(edit: EditActivity, id: Int) {
        // The bottom buttons live in EditBottomFragment's view, so they are found through that
        // fragment; first throws if it is not attached.
        edit.supportFragmentManager.fragments.first { it is EditBottomFragment }.view!!.findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    /** Opens the sticker panel and taps the first server sticker once it is downloaded. */
    private fun placeServerSticker(edit: EditActivity) {
        bottomButton(edit, R.id.sticker)
        assertTrue("the sticker panel is up", waitFor { edit.decalFragment.containerView.visibility == View.VISIBLE })
        val grid = edit.decalFragment.stickerGrid
        // The list is null until the server's answer arrives, hence the safe call.
        assertTrue("the server's stickers are listed", waitFor { grid.stickers?.isNotEmpty() == true })
        assertTrue("downloaded", waitFor { (grid.stickers[0] as LocalEffectItem).state == 5 })
        // Position 0 with id 0 fires the grid's item-click listener as a user tap would.
        grid.gridView.performItemClick(grid.gridView, 0, 0)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    /** Opens the text tool, types the text and taps done, which closes the keyboard. */
    private fun typeText(edit: EditActivity, text: String) {
        val editor = edit.addTextFragment
        // Text is set only once the keyboard helper reports the keyboard shown.
        assertTrue("the keyboard is up", waitFor { editor.keyboardHelper.isKeyboardShown })
        editor.editText.setText(text)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        edit.findViewById<View>(R.id.saveText).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    /** A finger tap on a corner icon of the current sticker (0 left-top: delete, 1 right-top: edit), once drawn. */
    private fun tapIcon(stickers: StickerView, corner: Int) {
        // Drawing once onto an off-screen bitmap of the view's size comes before the sticker's
        // matrix is read to place the touch.
        stickers.draw(Canvas(Bitmap.createBitmap(stickers.width, stickers.height, Bitmap.Config.ARGB_8888)))
        val sticker = stickers.currentSticker
        val b = sticker.bound
        // Left-top and right-top corners in the sticker's own coordinates are mapped to view
        // coordinates. Corner 0 picks indices 0 and 1, corner 1 picks 2 and 3; for example, bound
        // (0,0,100,50) translated by (200,300) puts the right-top tap at (300,300).
        val points = floatArrayOf(b.left, b.top, b.right, b.top)
        sticker.matrix.mapPoints(points)
        val x = points[corner * 2]
        val y = points[corner * 2 + 1]
        val now = android.os.SystemClock.uptimeMillis()
        stickers.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        // The up comes 50 ms after the down at the same point, so the view sees a short tap rather
        // than a drag.
        stickers.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0))
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    /**
     * Null when no draft or no edit data is stored for the current draft id.
     */
    private fun draftStickers(edit: EditActivity): String? =
            DraftDirectory().getEditPrivate(edit.editSession.curDraftId)?.stickers

    @Test
    fun aServerStickerAndAnEmojiArePlacedOnTheVideoAndExported() {
        // blockingFirst waits until the login emits, before the editor opens.
        Axis.getService(LoginService::class.java)!!.login(2, "asha@example.com", null, null).blockingFirst()
        val edit = openEditor()
        val draftId = edit.editSession.curDraftId
        val stickers = edit.stickerOperateFragment.stickerView

        // The server's Heart is an animated sticker: its two PNG frames, 120 ms apart.
        placeServerSticker(edit)
        assertTrue("placed", waitFor { stickers.stickerCount == 1 })
        val heart = stickers.getSticker(0) as StickerItem2<*>
        assertEquals(listOf("frame0.png", "frame1.png"), heart.files.map { it.name })
        // The frame interval is kept in the item's quality field; the export later writes it as
        // timeInterval.
        assertEquals(120, heart.quality)

        // The emoji tab's first emoji becomes a PNG in the draft's sticker folder.
        bottomButton(edit, R.id.sticker)
        // The emoji grid is the sticker panel's other StickerGridFragment, the one that is not the
        // server grid.
        val emojis = edit.decalFragment.childFragmentManager.fragments
                .filterIsInstance<StickerGridFragment<*>>().first { it !== edit.decalFragment.stickerGrid }
        emojis.gridView.performItemClick(emojis.gridView, 0, 0)
        assertTrue("emoji placed", waitFor { stickers.stickerCount == 2 })
        val emoji = (stickers.getSticker(1) as StickerItem2<*>).files.single()
        assertTrue(emoji.path.contains("/sticker/emoji_") && emoji.length() > 0)
        assertTrue("both kept in the draft", waitFor {
            draftStickers(edit)?.let { it.contains("frame1.png") && it.contains(emoji.name) } == true
        })

        // Next, then post: the export's filter config holds one sticker effect per sticker, naming its PNGs.
        edit.findViewById<View>(R.id.btn_next).performClick()
        ShadowLooper.idleMainLooper()
        (edit.publishFragment.childFragmentManager.findFragmentByTag("PublishDialogFragment") as PublishDialogFragment)
                .requireView().findViewById<View>(R.id.post_btn).performClick()
        var service: Intent? = null
        assertTrue("export service started", waitFor {
            service = shadowOf(app).nextStartedService
            service != null
        })
        // JSON escapes slashes as \/, so they are undone to let file paths compare with File.path.
        val filter = ExportDataCache.getData().getString("arg_filter_json")!!.replace("\\/", "/")
        // Each quoted string ending in myeffect.ofeffect is taken as an effect file's path, and
        // that file's text is read; one file per sticker is expected.
        val effects = Regex("\"([^\"]*myeffect\\.ofeffect)\"").findAll(filter).map { File(it.groupValues[1]).readText() }.toList()
        // The filter text is the failure message, so a wrong count shows the whole config.
        assertEquals(filter, 2, effects.size)
        assertTrue(effects.any { it.contains(heart.files[0].path) && it.contains(heart.files[1].path) && it.contains("\"timeInterval\":120") })
        assertTrue(effects.any { it.contains(emoji.path) })
        // The started intent is handed straight to onHandleIntent on a built service, so the
        // export runs on the test thread.
        Robolectric.buildService(ExportService::class.java, service).create().get().onHandleIntent(service)
        assertTrue("draft exported", waitFor { DraftDirectory().getLocalVideo(draftId)?.stage == 49 })
    }

    @Test
    fun withoutTheStoragePermissionAStickersEffectIsUnpackedInTheAppsCache() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)

        // createTempPath is called directly on a fresh view model rather than through the editor.
        val effectDir = File(VideoEditViewModel(app).createTempPath())

        assertTrue(effectDir.path, effectDir.path.startsWith(app.cacheDir.path))
        assertTrue(File(effectDir, "myeffect.ofeffect").length() > 0)
    }

    @Test
    fun typedTextIsRenderedToAPictureAndPlacedOnTheVideo() {
        val edit = openEditor()
        bottomButton(edit, R.id.text)
        typeText(edit, "Happy Diwali")
        val stickers = edit.stickerOperateFragment.stickerView
        assertTrue("text placed", waitFor { stickers.stickerCount == 1 })
        val sticker = stickers.getSticker(0) as StickerItem2<*>
        val picture = sticker.files.single()
        assertTrue(picture.path.contains("/sticker/text_") && picture.name.endsWith(".png"))
        // A PNG file's bytes 1 to 3 are the ASCII letters PNG, which checks the format without
        // decoding the picture.
        assertEquals("PNG", String(picture.readBytes().copyOfRange(1, 4)))
        assertEquals("Happy Diwali", (sticker.data as TextStickerData).text)
        // The draft stores each text sticker's data as JSON with a text field.
        assertTrue("kept in the draft", waitFor { draftStickers(edit)?.contains("\"text\":\"Happy Diwali\"") == true })
        assertTrue("the editor closes", edit.addTextFragment.isHidden)
    }

    @Test
    fun aStickerIsDeletedWithItsIconAndServerStickersStopAtTen() {
        val edit = openEditor()
        val stickers = edit.stickerOperateFragment.stickerView
        placeServerSticker(edit)
        assertTrue(waitFor { stickers.stickerCount == 1 && draftStickers(edit)?.contains("frame0.png") == true })
        // Corner 0 is the delete icon.
        tapIcon(stickers, 0)
        assertEquals(0, stickers.stickerCount)
        // A draft with no stickers stores the string [].
        assertTrue("gone from the draft", waitFor { draftStickers(edit) == "[]" })

        // The deletion left the count at zero, so ten placements fill it; the eleventh must leave
        // it at ten and raise the limit toast.
        for (i in 1..10) {
            placeServerSticker(edit)
        }
        assertEquals(10, stickers.stickerCount)
        placeServerSticker(edit)
        assertEquals(10, stickers.stickerCount)
        assertEquals(edit.getString(R.string.sticker_reach_limit), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anEmptyTextAddsNoSticker() {
        val edit = openEditor()
        bottomButton(edit, R.id.text)
        typeText(edit, "")
        assertTrue("the editor closes", waitFor { edit.addTextFragment.isHidden })
        assertEquals(0, edit.stickerOperateFragment.stickerView.stickerCount)
        // The == true makes a draft with no stickers field pass as well.
        assertFalse(draftStickers(edit)?.contains("text_") == true)
    }

    @Test
    fun anEditedTextStickerGetsItsNewPictureInPlace() {
        val edit = openEditor()
        val stickers = edit.stickerOperateFragment.stickerView
        bottomButton(edit, R.id.text)
        typeText(edit, "Hello")
        assertTrue(waitFor { stickers.stickerCount == 1 })
        val first = (stickers.getSticker(0) as StickerItem2<*>).files.single()

        // The sticker's edit icon opens the text tool on its text; the new text replaces its picture.
        tapIcon(stickers, 1)
        assertTrue(edit.addTextFragment.isVisible)
        assertEquals("Hello", edit.addTextFragment.editText.text.toString())
        typeText(edit, "Hello again")
        // A different file at index 0 means the sticker was re-rendered in place, not added.
        assertTrue("replaced in place", waitFor { (stickers.getSticker(0) as StickerItem2<*>).files.single() != first })
        assertEquals(1, stickers.stickerCount)
        assertTrue(waitFor { draftStickers(edit)?.contains("Hello again") == true })
        // The old picture's name must also be gone from the draft.
        assertFalse(draftStickers(edit)!!.contains(first.name))
    }
}

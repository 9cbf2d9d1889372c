package com.bi.minivideo.main.camera.localvideo

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ai.fly.R
import com.bi.minivideo.main.camera.record.EditorSteps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import tv.athena.core.axis.Axis
import com.bi.minivideo.data.core.ICameraCore
import app.camera.CameraCoreApi
import org.robolectric.Robolectric
import java.io.File
import androidx.lifecycle.ViewModelProviders
import app.media.ffmpeg.MultiClipViewModel
import app.video.local.VideoGridViewHolder
import app.video.main.draft.DraftDirectory
import com.bi.minivideo.main.camera.model.CameraModel
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
import app.expose.upload.VideoUploadTask
import app.expose.upload.runUploadTask
import com.ai.fly.login.LoginService
import com.bi.minivideo.expose.export.ExportService
import com.bi.minivideo.main.camera.edit.EditActivity
import org.robolectric.Shadows.shadowOf

/** Steps to the local import screen and its trim page from MainActivity's Record button. */
abstract class LocalImportSteps : EditorSteps() {

    /** A clip in the device's camera folder, DCIM/Camera of its external storage (by default 4 s, 320x240 at 25 fps). */
    protected fun cameraClip(name: String = "trip.mp4", source: String = "testsrc=size=320x240:rate=25", seconds: String = "4"): File {
        val dir = File(Environment.getExternalStorageDirectory(), "DCIM/Camera").apply { mkdirs() }
        val file = File(dir, name)
        val process = ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", source, "-t", seconds,
                "-pix_fmt", "yuv420p", "-y", file.absolutePath).redirectErrorStream(true).start()
        process.inputStream.readBytes()
        assertTrue("ffmpeg made the clip", process.waitFor() == 0 && file.length() > 0)
        return file
    }

    /** Record button → local-video entry → the listed camera-folder clip picked → Next: the trim page. */
    protected fun openTrimPage(clip: File): Pair<VideoLocalActivity, MultiClipViewModel> {
        val record = openRecordScreen()
        record.findViewById<View>(R.id.record_local_video_entry).performClick()
        val intent = nextStarted(VideoLocalActivity::class.java.name)!!
        val local = Robolectric.buildActivity(VideoLocalActivity::class.java, intent).setup().get()
        val grid = local.findViewById<RecyclerView>(R.id.album_grid)
        assertTrue("the camera folder's video is listed", waitFor { laidOut(grid).findViewHolderForAdapterPosition(0) != null })
        (grid.findViewHolderForAdapterPosition(0) as VideoGridViewHolder).getThumbnail().performClick()
        val model = ViewModelProviders.of(local).get(MultiClipViewModel::class.java)
        assertEquals("picked", listOf(clip.absolutePath), model.getPreviewList().value!!.map { it.path })

        local.findViewById<View>(R.id.next_click_area).performClick()
        assertTrue("the trim page opens", waitFor {
            local.supportFragmentManager.findFragmentByTag("localEdit")?.isAdded == true
        })
        return local to model
    }

    protected fun <V : View> laidOut(view: V): V {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
        return view
    }
}

/**
 * From MainActivity's Record button, the record screen's local-video entry opens the
 * import screen on the record screen's draft, which lists the videos of the device's camera folder
 * through the camera core service (ICameraCore), and on its Photos tab the folder's pictures; each
 * tile shows its picture or frame, drawn as a phone draws (native graphics).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LocalVideoImportTest : LocalImportSteps() {

    private fun showsPicture(grid: RecyclerView) =
        (grid.findViewHolderForAdapterPosition(0) as? VideoGridViewHolder)?.getThumbnail()?.drawable is BitmapDrawable

    @Test
    fun theImportScreenListsTheCameraFolderVideos() {
        val clip = cameraClip()
        File(clip.parentFile, "beach.jpg").outputStream().use {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        val record = openRecordScreen()
        record.findViewById<View>(R.id.record_local_video_entry).performClick()
        val intent = nextStarted(VideoLocalActivity::class.java.name)!!
        val local = Robolectric.buildActivity(VideoLocalActivity::class.java, intent).setup().get()
        assertFalse("the draft is found", local.isFinishing)

        val grid = local.findViewById<RecyclerView>(R.id.album_grid)
        assertTrue("the camera folder's video is listed", waitFor { (grid.adapter?.itemCount ?: 0) > 0 })
        val camera = Axis.getService(ICameraCore::class.java) as CameraCoreApi
        assertTrue("the scan ends", waitFor { !camera.isLoadingVideo })
        ShadowLooper.idleMainLooper()
        assertEquals("listed once", 1, grid.adapter!!.itemCount)
        assertEquals(clip.absolutePath, camera.queryVideos(false).first().path)
        assertTrue("the video's tile shows its frame", waitFor { showsPicture(laidOut(grid)) })

        // The Photos tab lists the camera folder's picture (from the phone's media library).
        local.findViewById<ViewPager>(R.id.tabs_viewpager).currentItem = 1
        val photos = local.supportFragmentManager.fragments.first { it is PhotoLocalFragment }.requireView()
            .findViewById<RecyclerView>(R.id.album_grid)
        assertTrue("the camera folder's photo is listed", waitFor { (photos.adapter?.itemCount ?: 0) > 0 })
        assertTrue("the photo's tile shows its thumbnail", waitFor { showsPicture(laidOut(photos)) })
    }

    /** A listed video picked and Next → the trim page opens on a clip of that video; its save opens the editor. */
    @Test
    fun aPickedVideoOpensTheTrimPageOnNext() {
        val clip = cameraClip()
        val (local, model) = openTrimPage(clip)
        val clips = model.getClipVideoList().value!!
        assertEquals("a clip of the picked video", listOf(clip.absolutePath), clips.map { it.srcPath })

        // The trim page's save joins the clips and opens the editor.
        local.supportFragmentManager.findFragmentByTag("localEdit")!!.requireView().findViewById<View>(R.id.clip_finish).performClick()
        assertTrue("the editor opens", waitFor { nextStarted(com.bi.minivideo.main.camera.edit.EditActivity::class.java.name) != null })
    }

    /** A picked video's tile shows its place in the selection. */
    @Test
    fun aPickedVideoShowsItsNumberOnItsTile() {
        cameraClip()
        val record = openRecordScreen()
        record.findViewById<View>(R.id.record_local_video_entry).performClick()
        val local = Robolectric.buildActivity(VideoLocalActivity::class.java, nextStarted(VideoLocalActivity::class.java.name)!!).setup().get()
        val grid = local.findViewById<RecyclerView>(R.id.album_grid)
        assertTrue("the camera folder's video is listed", waitFor { laidOut(grid).findViewHolderForAdapterPosition(0) != null })
        (grid.findViewHolderForAdapterPosition(0) as VideoGridViewHolder).getThumbnail().performClick()
        ShadowLooper.idleMainLooper()
        val badge = (laidOut(grid).findViewHolderForAdapterPosition(0) as VideoGridViewHolder).getSelectIndex()
        assertEquals(View.VISIBLE, badge.visibility)
        assertEquals("1", badge.text.toString())
    }
}

/**
 * A camera folder of several videos (its own class: the first pictures its JVM decodes through a
 * descriptor are these tiles', on the image loader's threads at once); every tile shows its frame.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LocalVideoTilesTest : LocalImportSteps() {

    @Test
    fun everyVideoTileShowsItsFrame() {
        for (i in 1..8) cameraClip("clip$i.mp4")
        val record = openRecordScreen()
        record.findViewById<View>(R.id.record_local_video_entry).performClick()
        val local = Robolectric.buildActivity(VideoLocalActivity::class.java, nextStarted(VideoLocalActivity::class.java.name)!!).setup().get()
        val grid = local.findViewById<RecyclerView>(R.id.album_grid)
        assertTrue("the videos are listed", waitFor { (grid.adapter?.itemCount ?: 0) == 8 })
        assertTrue("every tile shows its frame", waitFor {
            laidOut(grid)
            (0 until 8).all { (grid.findViewHolderForAdapterPosition(it) as? VideoGridViewHolder)?.getThumbnail()?.drawable is BitmapDrawable }
        })
    }
}

/** The trim page's edits (its own class: the camera core service keeps the scan of the class's JVM). */
class LocalVideoTrimTest : LocalImportSteps() {

    /** On the trim page the clip's range is dragged shorter and the clip rotated; a take under 2 s is not saved. */
    @Test
    fun aClipTrimmedAndRotatedOnTheTrimPageKeepsItsEdits() {
        val clip = cameraClip()
        val (local, model) = openTrimPage(clip)
        val page = local.supportFragmentManager.findFragmentByTag("localEdit")!!.requireView()
        val selected = laidOut(page.findViewById<RecyclerView>(R.id.video_selected))
        selected.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.video_clip).performClick()
        ShadowLooper.idleMainLooper()

        // The range's right handle dragged back.
        val bar = laidOut(page.findViewById<BothClipVideoSeekBar>(R.id.clip_panel))
        ShadowLooper.idleMainLooper()
        // A second pass places the range selector sized when the bar got its size.
        laidOut(bar)
        val selector = bar.findViewById<View>(R.id.clip_selector)
        // The bar reads a touch at raw x as selector position x - 18dp; the right handle is grabbed at its edge.
        val dp = bar.resources.displayMetrics.density
        val edge = selector.right - 6 * dp
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to edge, MotionEvent.ACTION_MOVE to selector.left + selector.width * 0.8f,
                MotionEvent.ACTION_UP to selector.left + selector.width * 0.7f)) {
            val event = MotionEvent.obtain(0, 0, action, x + 18 * dp, 50f, 0)
            bar.onTouchEvent(event)
            event.recycle()
        }
        page.findViewById<View>(R.id.clip_rotate).performClick()
        page.findViewById<View>(R.id.done).performClick()
        ShadowLooper.idleMainLooper()
        val info = model.getClipVideoList().value!!.single()
        assertEquals(90f, info.rotate.toFloat(), 0f)
        assertTrue("range shortened: ${info.clipStart}..${info.clipEnd}", info.clipEnd - info.clipStart in 1..1949)

        // Under the 2 s minimum the save is refused with its tip, and the editor does not open.
        page.findViewById<View>(R.id.clip_finish).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(local.getString(R.string.str_min_clip_length, 2), ShadowToast.getTextOfLatestToast())
        assertEquals(null, nextStarted(com.bi.minivideo.main.camera.edit.EditActivity::class.java.name))
    }
}

/** Two picked videos joined (their own class: the camera core service keeps the scan of the class's JVM). */
class LocalVideoJoinTest : LocalImportSteps() {

    /**
     * A 5 s video with sound at 30 fps and a 3 s one without at 24 fps, saved: the editor's clip is 8 s long.
     * Posted, the draft exports with its cover and is published at the joined video's own size.
     */
    @Test
    fun twoPickedVideosAreJoinedEndToEnd() {
        Axis.getService(LoginService::class.java)!!.login(2, "asha@example.com", null, null).blockingFirst()
        cameraClip("beach.mp4", "testsrc=size=320x240:rate=30[out0];sine[out1]", "5")
        cameraClip("dog.mp4", "testsrc=size=320x240:rate=24", "3")
        val record = openRecordScreen()
        record.findViewById<View>(R.id.record_local_video_entry).performClick()
        val local = Robolectric.buildActivity(VideoLocalActivity::class.java, nextStarted(VideoLocalActivity::class.java.name)!!).setup().get()
        val grid = local.findViewById<RecyclerView>(R.id.album_grid)
        assertTrue("both videos are listed", waitFor { laidOut(grid).findViewHolderForAdapterPosition(1) != null })
        for (i in 0..1) (grid.findViewHolderForAdapterPosition(i) as VideoGridViewHolder).getThumbnail().performClick()
        local.findViewById<View>(R.id.next_click_area).performClick()
        assertTrue("the trim page opens", waitFor { local.supportFragmentManager.findFragmentByTag("localEdit")?.isAdded == true })

        local.supportFragmentManager.findFragmentByTag("localEdit")!!.requireView().findViewById<View>(R.id.clip_finish).performClick()
        var editor: Intent? = null
        assertTrue("the editor opens", waitFor {
            editor = nextStarted(com.bi.minivideo.main.camera.edit.EditActivity::class.java.name)
            editor != null
        })
        val draftId = CameraModel.getInstance().draftId
        val length = DraftDirectory().getRecord(draftId).mCaptureDuration
        assertTrue("joined length $length ms", length in 7800..8300)

        // Next → the publish panel's post: the export service writes the video and its cover; the upload publishes it.
        val edit = Robolectric.buildActivity(EditActivity::class.java, editor).setup().get()
        ShadowLooper.idleMainLooper()
        edit.findViewById<View>(R.id.btn_next).performClick()
        ShadowLooper.idleMainLooper()
        edit.publishFragment.childFragmentManager.findFragmentByTag("PublishDialogFragment")!!.requireView()
            .findViewById<View>(R.id.post_btn).performClick()
        var service: Intent? = null
        assertTrue("export service started", waitFor { service = shadowOf(app).nextStartedService; service != null })
        Robolectric.buildService(ExportService::class.java, service).create().get().onHandleIntent(service)
        assertTrue("draft marked exported", waitFor { DraftDirectory().getLocalVideo(draftId)?.stage == 49 })
        assertTrue("cover written", File(DraftDirectory().getExposePrivate(draftId)!!.cover).length() > 0)
        assertEquals(40, runUploadTask(VideoUploadTask(DraftDirectory().getLocalVideo(draftId)!!)).last())
        val probe = MediaMetadataRetriever().apply { setDataSource(DraftDirectory().getExposePrivate(draftId)!!.dst) }
        assertEquals("${probe.extractMetadata(METADATA_KEY_VIDEO_WIDTH)}x${probe.extractMetadata(METADATA_KEY_VIDEO_HEIGHT)}",
            stubserver.VideoPublishRoutes.of(server!!).published().last()["dpi"].asString)
    }
}

package com.bi.minivideo.main.camera.record

import android.content.Intent
import android.media.MediaMetadataRetriever
import android.media.MediaMetadataRetriever.METADATA_KEY_DURATION
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import app.expose.upload.VideoUploadTask
import app.expose.upload.runUploadTask
import app.publish.PublishDialogFragment
import com.ai.fly.login.LoginService
import tv.athena.core.axis.Axis
import androidx.recyclerview.widget.RecyclerView
import app.objectbox.base.MemoryObjectBox
import app.video.main.draft.DraftDirectory
import com.ai.fly.R
import com.ai.fly.biz.material.edit.MaterialEditResultActivity
import com.bi.minivideo.expose.export.ExportService
import com.bi.minivideo.main.camera.edit.EditActivity
import com.bi.minivideo.main.camera.edit.EditBottomFragment
import com.bi.minivideo.main.camera.model.CameraModel
import com.bi.minivideo.main.camera.record.game.compoent.GameComponent
import com.bi.minivideo.main.camera.record.game.compoent.GameTypeComponent
import com.bi.minivideo.main.expression.IExpressionCore
import com.yy.mobile.util.MD5Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/** Steps of the editor's tests: the draft store is the tests' in-memory one. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MemoryObjectBox.ShadowBuilder::class, MemoryObjectBox.ShadowStore::class,
    MemoryObjectBox.ShadowMemoryBox::class, MemoryObjectBox.ShadowMemoryQueryBuilder::class,
    MemoryObjectBox.ShadowMemoryQuery::class, MemoryObjectBox.ShadowMemoryToMany::class],
    instrumentedPackages = ["io.objectbox"])
abstract class EditorSteps : RecordScreenSteps() {

    protected fun nextStarted(name: String): Intent? =
            generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == name }

    /** Records a take of 2.5 s from MainActivity's Record button ([beforeTake] first), taps finish and returns the editor's start. */
    protected fun recordTakeForTheEditor(beforeTake: (RecordActivity) -> Unit = {}): Intent {
        val record = openRecordScreen()
        beforeTake(record)
        val model = record.recordModel
        recordSegment(record, 2500)
        val segment = File(model.mSaveVideoPath, model.mSaveVideoFileName + "_1.mp4")
        assertTrue("segment written", waitFor { segment.length() > 0 && model.mHasStopped })
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        model.mFinishBtn.performClick()
        var intent: Intent? = null
        assertTrue("editor started once the take is joined", waitFor {
            intent = nextStarted(EditActivity::class.java.name)
            intent != null
        })
        return intent!!
    }
}

/**
 * A take recorded from MainActivity's Record button is kept as a draft,
 * opened in the editor, recovered after the process is gone, exported from the editor's Next
 * through the publish panel (description, privacy, cover) and uploaded.
 */
@RunWith(RobolectricTestRunner::class)
class RecordToEditTest : EditorSteps() {

    @Test
    fun aFinishedTakeIsEditedAsADraftAndExported() {
        // Publishing needs a signed-in user (drafts are kept in the signed-in user's store).
        Axis.getService(LoginService::class.java)!!.login(2, "asha@example.com", null, null).blockingFirst()
        // The take is recorded wearing a face and a music magic chosen in the record screen's game panel.
        val intent = recordTakeForTheEditor { record ->
            record.findViewById<View>(R.id.expression_btn_icon).performClick()
            var panel: GameComponent? = null
            assertTrue("the game panel lists the effect groups", waitFor {
                panel = record.supportFragmentManager.findFragmentByTag("tag_expression_fragment") as GameComponent?
                panel?.effectAdapter?.count == 2
            })
            panel!!.viewPager.setCurrentItem(1, false)
            chooseGame(record, panel!!, 32, 3201)
            record.findViewById<View>(R.id.layout_category2).performClick()
            chooseGame(record, panel!!, 33, 3301)
            record.onBackPressed()
            assertTrue("Back closes the panel", waitFor { !panel!!.isShowing })
        }
        val draftId = CameraModel.getInstance().draftId
        assertTrue("the take is recorded into a new draft", draftId > 0)

        // The editor plays the joined take of the draft.
        val first = Robolectric.buildActivity(EditActivity::class.java, intent).setup()
        ShadowLooper.idleMainLooper()
        assertFalse(first.get().isFinishing)
        assertEquals(draftId, first.get().editSession.curDraftId)
        val take = File(first.get().editSession.saveVideoPath)
        assertEquals("ftyp", String(take.readBytes().copyOfRange(4, 8)))
        // Frames of the playing take fill the editor's frame strips (and the cover choice).
        assertTrue("frames taken from the take", waitFor {
            first.get().editViewModel.captureShots.value?.isNotEmpty() == true
        })

        // The process is gone while editing; the editor comes back on the same draft from its saved state.
        val saved = Bundle()
        first.saveInstanceState(saved).pause().stop().destroy()
        CameraModel.getInstance().draftId = -1
        val edit = Robolectric.buildActivity(EditActivity::class.java, intent).setup(saved).get()
        ShadowLooper.idleMainLooper()
        assertFalse(edit.isFinishing)
        assertEquals(draftId, edit.editSession.curDraftId)

        // Next opens the publish panel: a description, privacy, and a cover picked on the cover panel.
        edit.findViewById<View>(R.id.btn_next).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(edit.publishFragment.isShowing())
        assertEquals(View.GONE, edit.findViewById<View>(R.id.btn_next).visibility)
        var publish = publishDialog(edit)
        publish.findViewById<EditText>(R.id.input_et).setText("My first take")
        publish.findViewById<CheckBox>(R.id.private_visible).isChecked = true
        publish.findViewById<CheckBox>(R.id.save_local).isChecked = true
        publish.findViewById<View>(R.id.cover_image).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(edit.supportFragmentManager.findFragmentByTag("cover_selected")!!.isVisible)
        assertFalse(edit.publishFragment.isShowing())
        edit.findViewById<View>(R.id.btn_effect_save).performClick()
        assertTrue("the cover frame is kept in the draft", waitFor {
            ShadowLooper.idleMainLooper()
            DraftDirectory().getRecordPrivate(draftId)?.mCoverPath?.let { File(it).length() > 0 } == true
        })
        assertTrue("the publish panel is back after the cover", edit.publishFragment.isShowing())
        publish = publishDialog(edit)
        assertEquals("My first take", publish.findViewById<EditText>(R.id.input_et).text.toString())

        // The panel's post exports the draft through the export service to a real video and shows the result.
        publish.findViewById<View>(R.id.post_btn).performClick()
        assertEquals("My first take", edit.exportTag)
        assertTrue("private", edit.exportFlagOne)
        var service: Intent? = null
        assertTrue("export service started", waitFor {
            service = shadowOf(app).nextStartedService
            service != null
        })
        Robolectric.buildService(ExportService::class.java, service).create().get().onHandleIntent(service)
        assertTrue("draft marked exported", waitFor { DraftDirectory().getLocalVideo(draftId)?.stage == 49 })
        val exported = File(DraftDirectory().getExposePrivate(draftId)!!.dst)
        assertEquals("ftyp", String(exported.readBytes().copyOfRange(4, 8)))
        assertTrue("cover written", File(DraftDirectory().getExposePrivate(draftId)!!.cover).length() > 0)
        assertTrue("result page opened", waitFor { nextStarted(MaterialEditResultActivity::class.java.name) != null })

        // The exported draft, with its take's length and the export's cover, is uploaded and published.
        assertEquals(40, runUploadTask(VideoUploadTask(DraftDirectory().getLocalVideo(draftId)!!)).last())
        // The server's record: the typed description, the exported video's length (s), size, resolution and MD5.
        val record = stubserver.VideoPublishRoutes.of(server!!).published().last()
        val probe = MediaMetadataRetriever().apply { setDataSource(exported.path) }
        assertEquals(listOf("My first take", "${Math.round(probe.extractMetadata(METADATA_KEY_DURATION)!!.toLong() / 1000.0).toDouble()}", "${exported.length()}",
                "${probe.extractMetadata(METADATA_KEY_VIDEO_WIDTH)}x${probe.extractMetadata(METADATA_KEY_VIDEO_HEIGHT)}", MD5Utils.fileMd5(exported)),
                listOf("resdesc", "duration", "size", "dpi", "videoMd5Value").map { record[it].asString })
        // The editor's upload way, the save-to-phone choice, and the face and music magic worn while recording.
        assertEquals(listOf("2", "true"), listOf("uploadWay", "needSaveLocal").map { record[it].asString })
        assertEquals(listOf(3201 to 0, 3301 to 1), record["materialInfo"].asJsonArray.map { it.asJsonObject.run { get("id").asInt to get("subType").asInt } })
    }

    /** Taps game [id] of group [groupId]'s page in the game panel and waits until the camera wears it. */
    private fun chooseGame(record: RecordActivity, panel: GameComponent, groupId: Int, id: Int) {
        val game = panel.presenter.getGameItem(id)!!
        var view: View? = null
        assertTrue("group $groupId's page shows its games", waitFor {
            record.window.decorView.apply {
                measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
                layout(0, 0, 1080, 1920)
            }
            view = panel.childFragmentManager.fragments.filterIsInstance<GameTypeComponent>()
                    .firstOrNull { it.typeId == groupId && it.brickList != null }?.brickList?.findViewHolderForAdapterPosition(game.position)?.itemView
            view != null
        })
        view!!.performClick()
        assertTrue("game $id worn", waitFor { game.downloadState == 2 && Axis.getService(IExpressionCore::class.java)!!.getCurrentExpression(game.type)?.mImgId == "$id" })
    }
}


private fun publishDialog(edit: EditActivity): View =
        (edit.publishFragment.childFragmentManager.findFragmentByTag("PublishDialogFragment") as PublishDialogFragment).requireView()

/** Music chosen in the editor's music panel is downloaded from the music server and kept in the draft. */
@RunWith(RobolectricTestRunner::class)
class EditMusicTest : EditorSteps() {

    @Test
    fun aTrackChosenInTheMusicPanelIsKeptInTheDraft() {
        val edit = Robolectric.buildActivity(EditActivity::class.java, recordTakeForTheEditor()).setup().get()
        val draftId = edit.editSession.curDraftId
        val bottom = edit.supportFragmentManager.fragments.first { it is EditBottomFragment }.view!!
        bottom.findViewById<View>(R.id.music).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val list = edit.findViewById<RecyclerView>(R.id.music_list)
        assertTrue("the server's tracks are listed after \"no music\"", waitFor {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            list.childCount > 1
        })
        list.getChildAt(1).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        edit.findViewById<View>(R.id.music_done).performClick()
        assertTrue("the downloaded track is the draft's music", waitFor {
            val music = DraftDirectory().getEditPrivate(draftId)?.musicPath
            music != null && File(music).length() > 0
        })
        assertTrue(DraftDirectory().getEditPrivate(draftId)!!.musicName.isNotEmpty())
    }
}

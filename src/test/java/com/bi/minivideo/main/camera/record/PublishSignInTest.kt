package com.bi.minivideo.main.camera.record

import android.view.View
import app.video.main.draft.DraftDirectory
import com.ai.fly.R
import com.ai.fly.login.LoginService
import com.bi.baseapi.service.objectbox.IObjectBoxService
import com.bi.minivideo.expose.export.ExportService
import com.bi.minivideo.main.camera.edit.EditActivity
import com.bi.minivideo.main.camera.model.CameraModel
import com.bi.minivideo.opt.LocalVideo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import tv.athena.core.axis.Axis

/**
 * A signed-out user's post on the publish panel goes to the app's login screen, and nothing is
 * exported; signed in there, the draft is moved to the user's store and the post goes on with it.
 */
@RunWith(RobolectricTestRunner::class)
class PublishSignInTest : EditorSteps() {

    @Test
    fun aSignedOutUsersPostOpensTheLoginScreenAndGoesOnWithTheMovedDraft() {
        // The store of asha@example.com (uid 90010 on the server) already holds a draft, so the moved one gets another id there.
        Axis.getService(IObjectBoxService::class.java)!!.getBox("90010", LocalVideo::class.java).put(LocalVideo())
        val controller = Robolectric.buildActivity(EditActivity::class.java, recordTakeForTheEditor()).setup()
        val edit = controller.get()
        val recorded = DraftDirectory().getRecordPrivate(edit.editSession.curDraftId)!!.mSaveVideoFileName
        ShadowLooper.idleMainLooper()
        edit.findViewById<View>(R.id.btn_next).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(edit.publishFragment.isShowing())
        val dialog = edit.publishFragment.childFragmentManager.findFragmentByTag("PublishDialogFragment")!!
        dialog.requireView().findViewById<View>(R.id.post_btn).performClick()
        assertTrue("login screen opened", waitFor { nextStarted("com.ai.fly.login.LoginActivity") != null })
        assertNull("nothing exported", shadowOf(app).nextStartedService)

        Axis.getService(LoginService::class.java)!!.login(2, "asha@example.com", null, null).blockingFirst()
        assertTrue("the editor goes on with the moved draft", waitFor {
            DraftDirectory().getLocalVideo(edit.editSession.curDraftId)?.owner == "90010"
        })
        assertEquals(recorded, DraftDirectory().getRecordPrivate(edit.editSession.curDraftId)!!.mSaveVideoFileName)
        assertEquals(edit.editSession.curDraftId, CameraModel.getInstance().draftId)
        // Back from the login screen (the post button takes a tap once in half a second), the post goes on.
        Thread.sleep(600)
        controller.pause().resume()
        assertTrue("the moved draft is exported", waitFor {
            shadowOf(app).nextStartedService?.component?.className == ExportService::class.java.name
        })
    }
}

package com.bi.minivideo.main.camera.record

import android.view.View
import com.ai.fly.R
import com.bi.minivideo.main.camera.edit.EditActivity
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** J52: a signed-out user's post on the publish panel goes to the app's login screen, and nothing is exported. */
@RunWith(RobolectricTestRunner::class)
class PublishSignInTest : EditorSteps() {

    @Test
    fun aSignedOutUsersPostOpensTheLoginScreen() {
        val edit = Robolectric.buildActivity(EditActivity::class.java, recordTakeForTheEditor()).setup().get()
        ShadowLooper.idleMainLooper()
        edit.findViewById<View>(R.id.btn_next).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(edit.publishFragment.isShowing())
        val dialog = edit.publishFragment.childFragmentManager.findFragmentByTag("PublishDialogFragment")!!
        dialog.requireView().findViewById<View>(R.id.post_btn).performClick()
        assertTrue("login screen opened", waitFor { nextStarted("com.ai.fly.login.LoginActivity") != null })
        assertNull("nothing exported", shadowOf(app).nextStartedService)
    }
}

/*
 * Builds the default editor's progress dialog on a resumed activity, shows it, and sets it to 50.
 * It then reads the message view of the latest dialog Robolectric recorded.
 */
package com.yy.bi.videoeditor.widget

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.jalvevan.DefaultProEditorImpl
import com.ai.material.proeditor.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import tv.athena.util.RuntimeInfo

/** The default editor's save dialog, used as the pro editor uses its save dialog: it shows how far the save is. */
@RunWith(RobolectricTestRunner::class)
class VeDefaultProgressDialogTest {

    @Test
    fun aSaveHalfwayThroughShowsFiftyPercent() {
        RuntimeInfo.setAppContext(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val dialog = DefaultProEditorImpl().createProgressDialog(activity)
        dialog.setMessage(R.string.video_editor_please_wait)
        dialog.show()

        dialog.setProgress(50)

        // The cast requires an AppCompat AlertDialog, whose message sits in the standard
        // android.R.id.message view.
        val shown = ShadowDialog.getLatestDialog() as AlertDialog
        // Setting progress replaces the please-wait text: 50 becomes "50%".
        assertEquals("50%", shown.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }
}

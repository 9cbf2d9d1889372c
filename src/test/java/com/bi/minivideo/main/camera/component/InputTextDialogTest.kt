/*
 * Drives InputTextDialog on a bare Activity and records listener calls as strings, so both their
 * content and their order can be asserted.
 */
package com.bi.minivideo.main.camera.component

import android.app.Activity
import android.view.View
import com.bi.minivideo.main.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class InputTextDialogTest {

    /** Confirm hands the listener the text, then tells it the keyboard went away. */
    @Test
    fun confirmTellsTheListenerTheTextAndTheHiddenKeyboard() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val calls = mutableListOf<String>()
        val dialog = InputTextDialog(activity)
        // The text is set before show, so it is in place before confirm is pressed.
        dialog.text = "Hello"
        dialog.listener = object : InputTextDialog.InputTextDialogListener {
            override fun onConfirm(text: String) { calls += "confirm $text" }
            override fun onImeHidden() { calls += "ime hidden" }
            override fun onCancel() { calls += "cancel" }
            override fun onTextChanged(text: String) {}
        }
        dialog.show()
        // The keyboard shows 100 ms after the dialog.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        // Confirm is pressed only after the keyboard has had time to show.
        dialog.findViewById<View>(R.id.img_confirm).performClick()
        // Callbacks the dialog posts after the click, such as the keyboard hiding, run during this
        // idle.
        ShadowLooper.idleMainLooper()
        // List equality checks the order and that onCancel was never called.
        assertEquals(listOf("confirm Hello", "ime hidden"), calls)
    }
}

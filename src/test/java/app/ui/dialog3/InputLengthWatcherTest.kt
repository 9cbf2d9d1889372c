/*
 * Calls InputLengthWatcher.afterTextChanged directly on editable text, then checks the text that
 * remains and the confirm button's enabled state. watcher gives each case its limit and a new
 * Button that starts disabled.
 */
package app.ui.dialog3

import android.text.SpannableStringBuilder
import android.widget.Button
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The input dialog's length rule: ASCII counts one unit, other characters two. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class InputLengthWatcherTest {

    private fun watcher(max: Int): InputLengthWatcher {
        // The app sets this at start; the over-length toast needs it.
        tv.athena.util.RuntimeInfo.setAppContext(RuntimeEnvironment.getApplication())
        val w = InputLengthWatcher()
        w.maxLength = max
        w.confirmButton = Button(RuntimeEnvironment.getApplication())
        w.confirmButton.isEnabled = false
        return w
    }

    @Test
    fun overlongInputIsTruncatedToTheLimitAndConfirmEnabled() {
        val w = watcher(5)
        // a and b count 1 each, for 2, and 你 brings the total to 4. 好 would make 6, which is over
        // 5, so the text is cut to "ab你" and the trailing c goes as well.
        val text = SpannableStringBuilder("ab你好c")
        w.afterTextChanged(text)
        assertEquals("ab你", text.toString())
        assertTrue(w.confirmButton.isEnabled)
    }

    @Test
    fun inputWithinTheLimitIsKept() {
        val w = watcher(6)
        // "ab你好" counts exactly 6, which equals the limit, so nothing is cut.
        val text = SpannableStringBuilder("ab你好")
        w.afterTextChanged(text)
        assertEquals("ab你好", text.toString())
        assertTrue(w.confirmButton.isEnabled)
    }

    @Test
    fun whitespaceOnlyInputIsClearedAndConfirmDisabled() {
        val w = watcher(5)
        // The button is enabled first, so the assertion shows the watcher turning it off.
        w.confirmButton.isEnabled = true
        val text = SpannableStringBuilder("   ")
        w.afterTextChanged(text)
        assertEquals("", text.toString())
        assertFalse(w.confirmButton.isEnabled)
    }
}

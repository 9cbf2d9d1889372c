/*
 * Checks that TextEffectAddFragment, once attached to a Robolectric FragmentActivity, shows its
 * strokeText view for the sticker given through onSelected. The sticker data is handed over before
 * the fragment is attached, so the view setup that follows commitNow has to apply it.
 */
package app.text.sticker.edit

import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.publish.StickerFragment
import com.bi.minivideo.main.camera.edit.stickerdata.TextStickerData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The text sticker editor opened on an outline sticker keeps the filled copy under the outline. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TextEffectAddFragmentTest {

    @Test
    fun outlineStickerKeepsItsFilledCopyAfterTheLabelPreviews() {
        tv.athena.util.RuntimeInfo.setAppContext(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = TextEffectAddFragment()
        // Every callback is empty, because only the resulting view state is checked. The listener
        // is set before the fragment is attached.
        fragment.setVisibilityListener(object : StickerFragment.VisibilityListener {
            override fun onDataChanged(fragment: StickerFragment, `object`: Any?) {}
            override fun onShown(fragment: StickerFragment) {}
            override fun onTapped(fragment: StickerFragment) {}
        })
        fragment.onSelected(TextStickerData().apply { text = "Hi"; textStyle = 3 })
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Advances the paused main looper by 200 ms so that delayed posts, such as the label
        // previews named in the test, run before the visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(View.VISIBLE, fragment.strokeText.visibility)
    }
}

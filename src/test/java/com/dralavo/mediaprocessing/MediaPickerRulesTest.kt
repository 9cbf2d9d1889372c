package com.dralavo.mediaprocessing

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.yy.bi.videoeditor.mediapicker.IMediaPicker
import com.yy.bimodule.resourceselector.resource.ResourceConfig
import com.yy.bimodule.resourceselector.resource.loader.LocalResource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.core.axis.Axis

/**
 * What the template slots let the user pick, as the media picker asks the resource selector:
 * videos of the slot's types and at most its length, pictures where the slot takes both, and a
 * single pick where the slot asks for one.
 */
@RunWith(RobolectricTestRunner::class)
class MediaPickerRulesTest {

    /** The editor's picker (VeServiceProvider asks Axis for it). */
    private val picker get() = Axis.getService(IMediaPicker::class.java)!!

    private fun selectorConfig(ask: (Fragment) -> Unit): ResourceConfig {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val page = Fragment()
        host.supportFragmentManager.beginTransaction().add(page, "slot").commitNow()
        ask(page)
        return shadowOf(host).nextStartedActivityForResult.intent.getSerializableExtra("config") as ResourceConfig
    }

    private fun video(path: String, ms: Long) = LocalResource(LocalResource.TYPE_VIDEO, path, 1000, 0, ms, "video/" + path.substringAfterLast('.'))
    private fun picture(path: String) = LocalResource(LocalResource.TYPE_IMAGE, path, 1000, 0, 0, "image/png")
    private fun ResourceConfig.takes(item: LocalResource) = selectableFilters.all { it.selectable(item) }

    @Test
    fun aMediaSlotTakesPicturesAndItsVideosUpToItsLength() {
        // InputMultiVideoComponent's one-slot call: max 3 s, mp4, pictures and videos.
        val config = selectorConfig { picker.startMediaPickerForResult(it, 3000, arrayOf("mp4"), 3, 77, false) }
        assertEquals(3, config.type)
        assertTrue(config.takes(video("/m/a.mp4", 2500)))
        assertFalse(config.takes(video("/m/long.mp4", 5000)))
        assertFalse(config.takes(video("/m/a.mov", 2000)))
        assertTrue(config.takes(picture("/m/p.png")))
        assertFalse(config.isMultiSelect)
    }

    @Test
    fun aVideoSlotRefusesLongerVideos() {
        // InputVideoComponent's call: its length in ms, mp4 only.
        val config = selectorConfig { picker.startVideoPickerForResult(it, 4000, arrayOf("mp4"), 78) }
        assertEquals(2, config.type)
        assertTrue(config.takes(video("/m/a.mp4", 4000)))
        assertFalse(config.takes(video("/m/b.mp4", 4001)))
    }

    @Test
    fun aPictureSlotKeepsAnimatedAndRawFormatsOutAndPicksOne() {
        // InputImageComponent's call (flags 11: no 4 bit, so gif, bmp and heic are refused).
        val config = selectorConfig { picker.startImagePickerForResult(it, 11, 79, false, null, false, listOf(false)) }
        assertEquals(1, config.type)
        assertTrue(config.takes(picture("/m/p.png")))
        assertFalse(config.takes(picture("/m/p.gif")))
        assertFalse(config.isMultiSelect)
        assertEquals(1, config.maxCount)
    }
}

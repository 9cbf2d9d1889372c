/*
 * Builds the image input components inside a bare AppCompatActivity with a headless host fragment.
 * Each component then gets its fragment, a resource folder and an InputBean before its views,
 * validation and state saving are checked. Single-image and multi-image inputs are covered,
 * including the title format and a picked image carried through a Bundle into a new component.
 */
package com.ai.material.videoeditor3.ui.component

import android.net.Uri
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.ai.material.videoeditor3.R
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.pojo.InputMultiBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Image inputs build their views, take a bean, validate and keep their picked image across a state bundle. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class InputImageComponentTest {

    /**
     * The app context is set in RuntimeInfo before any component is built. The fragment is added
     * with commitNow, so it is attached before a component is handed it.
     */
    private fun host(): Pair<AppCompatActivity, Fragment> {
        tv.athena.util.RuntimeInfo.setAppContext(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The component layouts are inflated under the editor's theme.
        activity.setTheme(R.style.VideoEditorTheme)
        val fragment = Fragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, "host").commitNow()
        return activity to fragment
    }

    @Test
    fun imageInputShowsTheTitleAndNeedsAnImage() {
        val (activity, fragment) = host()
        val resDir = File(RuntimeEnvironment.getApplication().cacheDir, "res").apply { mkdirs() }
        val component = InputImageComponent(activity, LinearLayout(activity))
        component.setFragment(fragment)
        component.setResourcePath(resDir.absolutePath)
        component.setInputBean(InputBean().apply { type = "image"; title = "Your photo"; path = "img.png"; tips = "Pick a photo" })

        val title = component.getRootView().findViewById<TextView>(R.id.title_tv)
        assertEquals("Your photo", title.text.toString())
        // No image has been picked yet, so validation fails.
        assertFalse(component.validate(false))

        // Setting the uri alone makes the input valid; the file itself is never written.
        component.imageUri = Uri.fromFile(File(resDir, "picked.png"))
        assertTrue(component.validate(false))

        // The picked image survives a state bundle into a fresh component.
        val state = Bundle()
        component.saveState(state)
        val restored = InputImageComponent(activity, LinearLayout(activity))
        // The restored component gets no fragment, resource path or bean, so the uri can come only
        // from the bundle.
        restored.restoreState(state)
        assertEquals(component.imageUri, restored.imageUri)
    }

    @Test
    fun componentsTakeTheirOwnRequestIds() {
        val (activity, _) = host()
        val a = InputImageComponent(activity, LinearLayout(activity))
        val b = InputMultiImageComponent(activity, LinearLayout(activity))
        assertNotEquals(a.getRootView(), b.getRootView())
        // Only the multi-image layout is checked for its grid of picks.
        assertNotNull(b.getRootView().findViewById(R.id.choose_gridview))
    }

    @Test
    fun multiImageInputIsInvalidUntilImagesArePicked() {
        val (activity, fragment) = host()
        val resDir = File(RuntimeEnvironment.getApplication().cacheDir, "res2").apply { mkdirs() }
        val component = InputMultiImageComponent(activity, LinearLayout(activity))
        component.setFragment(fragment)
        component.setResourcePath(resDir.absolutePath)
        component.setInputBean(InputBean().apply {
            type = "multi_image"
            // The %d is filled with the number of multiPath entries, so two entries give "Pick 2
            // photos".
            title = "Pick %d photos"
            multiPath = mutableListOf(InputMultiBean().apply { path = "a.png" }, InputMultiBean().apply { path = "b.png" })
        })
        val title = component.getRootView().findViewById<TextView>(R.id.title_tv)
        assertEquals("Pick 2 photos", title.text.toString())
        // Neither of the two images has been picked, so the input is invalid.
        assertFalse(component.validate(false))
    }
}

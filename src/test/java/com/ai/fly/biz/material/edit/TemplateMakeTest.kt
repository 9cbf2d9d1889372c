package com.ai.fly.biz.material.edit

import android.content.Intent
import app.material.edit.impl.MaterialLocalVideoEditFragment
import app.material.home.MaterialHomeFragment
import com.ai.fly.base.service.CommonService
import com.ai.fly.biz.main.MainActivity
import com.ai.fly.material.edit.MaterialEditService
import com.ai.fly.material.home.MaterialHomeService
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import tv.athena.core.axis.Axis
import java.io.File
import java.util.concurrent.TimeUnit

/** J12/J13: a template tapped in the home feed opens the editor, which fetches the template's zip and exports the user's video. */
@RunWith(RobolectricTestRunner::class)
class TemplateMakeTest {

    companion object {
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val file = File(TemplateMakeTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop()
        }
    }

    @Before
    fun rebuildServices() {
        Axis.destroyService(CommonService::class.java)
        Axis.destroyService(MaterialHomeService::class.java)
        Axis.destroyService(MaterialEditService::class.java)
    }

    private fun idle(times: Int, until: () -> Boolean = { false }) {
        for (i in 0 until times) {
            ShadowLooper.idleMainLooper()
            if (until()) return
            Thread.sleep(100)
        }
    }

    /** Opens the main screen and taps the home feed's first template; returns the editor it starts. */
    private fun tapFirstTemplate(): MaterialEditActivity {
        val app = RuntimeEnvironment.getApplication()
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        var home: MaterialHomeFragment? = null
        idle(60) {
            home = main.supportFragmentManager.findFragmentByTag("tab_home") as? MaterialHomeFragment
            (home?.materialAdapter?.data?.size ?: 0) > 0
        }
        val adapter = home!!.materialAdapter
        // The feed ignores a tap within 800 ms of the previous one (the clock starts near 0).
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        adapter.onItemClickListener.onItemClick(adapter, home!!.contentRecyclerView, 0)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(MaterialEditActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(MaterialEditActivity::class.java, intent).setup().get()
    }

    @Test
    fun aTappedTemplateOpensItsEditor() {
        val editor = tapFirstTemplate()
        var fragment: MaterialLocalVideoEditFragment? = null
        idle(50) {
            fragment = editor.supportFragmentManager.fragments.filterIsInstance<MaterialLocalVideoEditFragment>().firstOrNull()
            fragment != null
        }
        assertNotNull(fragment)
        assertEquals("Diwali Lights", fragment!!.materialItem.biName)
        org.robolectric.shadows.ShadowLog.stream = System.out
        val submit = editor.findViewById<com.ai.fly.biz.material.view.MaterialSubmitLayout>(com.ai.fly.R.id.submit_btn)
        submit.mSubmitLayout.performClick()
        idle(100) { fragment!!.childFragmentManager.fragments.any { it is app.edit.base.VideoEditFragment2 } }
        println("toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        println("fragments: " + fragment!!.childFragmentManager.fragments)
    }
}

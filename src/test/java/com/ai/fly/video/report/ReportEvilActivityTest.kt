/*
 * Drives the report screen under Robolectric through one submit tap, then checks the content root,
 * so a loading view left showing by the tap fails the test.
 */
package com.ai.fly.video.report

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.ai.fly.base.widget.CommonLoadingView
import com.ai.fly.video.R
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReportEvilActivityTest {

    /** A report screen of a type that sends no request does not show a loading view it never hides. */
    @Test
    fun submitOnAnotherTypeLeavesNoLoadingShown() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ReportEvilActivity::class.java).putExtra("from", 2)
        val report = Robolectric.buildActivity(ReportEvilActivity::class.java, intent).setup().get()
        report.findViewById<View>(R.id.submit_tv).performClick()
        val content = report.findViewById<ViewGroup>(android.R.id.content)
        // Only direct children of android.R.id.content are searched. A CommonLoadingView nested
        // deeper, or added under another parent, would not be seen by this check.
        assertFalse((0 until content.childCount).map { content.getChildAt(it) }.any { it is CommonLoadingView && it.isShowing })
    }
}

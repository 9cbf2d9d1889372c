/*
 * Lays out a bare DownLoadSDKMaterialProgressBar at 400x80 and draws it once onto a bitmap canvas
 * of the same size. Nothing is asserted, so the test passes as long as no exception is thrown.
 */
package com.ai.fly.view

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The SDK material download bar on screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DownLoadSDKMaterialProgressBarTest {

    @Test
    fun aBarDrawnBeforeItHasAnyTextDrawsWithoutCrashing() {
        val bar = DownLoadSDKMaterialProgressBar(RuntimeEnvironment.getApplication())
        bar.layout(0, 0, 400, 80)

        bar.draw(Canvas(Bitmap.createBitmap(400, 80, Bitmap.Config.ARGB_8888)))
    }
}

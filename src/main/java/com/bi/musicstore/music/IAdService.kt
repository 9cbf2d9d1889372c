/*
 * Builds an ad view inside a supplied container and forwards resume, pause and destroy to it.
 */
package com.bi.musicstore.music

import android.app.Activity
import android.view.View
import android.widget.FrameLayout

interface IAdService {

    fun createAdView(activity: Activity, adContainer: FrameLayout): View?

    fun resume()

    fun pause()

    fun destroy()
}

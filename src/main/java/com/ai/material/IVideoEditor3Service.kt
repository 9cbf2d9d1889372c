/*
 * Service contract for editor setup and for opening the pro home screen.
 */
package com.ai.material

import android.content.Context

import androidx.annotation.Keep

@Keep
interface IVideoEditor3Service {

    fun init()

    /**
     * open pro home page
     */
    fun startProHomeActivity(context: Context)

}

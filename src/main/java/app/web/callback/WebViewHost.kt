/*
 * Lets web view code reach its hosting Activity and pass it a progress value.
 */
package app.web.callback

import android.app.Activity

interface WebViewHost {
    fun getHostActivity(): Activity
    fun setProgress(value: Int)
}

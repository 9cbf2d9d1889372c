/*
 * Declares callbacks through which an editor fragment reports readiness, actions and events. It
 * also declares a hook that turns an activity result into a path string.
 */
package app.editor2

import android.content.Intent
import androidx.fragment.app.Fragment

interface DavinciFragmentBridge {
    fun onEditorReady(fragment: Fragment, action: Int, flagA: Boolean, stickerCount: Int, flagB: Boolean, timeSec: Float, layerIndex: Int)
    fun onEditorAction(fragment: Fragment, action: Int, flagA: Boolean, category: Int, flagB: Boolean, timeSec: Float, message: String?, layerIndex: Int)
    fun onEditorEvent(fragment: Fragment, eventId: String, category: Int)

    fun resolveResultPath(requestCode: Int, resultCode: Int, data: Intent?): String?

    companion object Holder {

    }
}

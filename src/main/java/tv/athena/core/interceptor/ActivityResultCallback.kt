/*
 * Callback contract for activity results and for destruction notices.
 */
package tv.athena.core.interceptor

import android.content.Intent

public interface ActivityResultCallback {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean
    fun onDestroy()
}

/*
 * Keeps an ordered list of activity-result callbacks and offers each result to them until one of
 * them consumes it.
 */
package tv.athena.core.interceptor

import android.content.Intent

class ActivityResultInterceptorImpl : ActivityResultInterceptor {

    private val mActivityResultInterceptorList =
        ArrayList<ActivityResultCallback>()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        for (callback in mActivityResultInterceptorList) {
            // Callbacks run in registration order, and the first one that returns true stops the
            // rest. Null data becomes an empty Intent.
            if (callback.onActivityResult(requestCode, resultCode, data ?: Intent())) {
                return true
            }
        }
        return false
    }

    override fun registerActivityResultInterceptor(callback: ActivityResultCallback) {
        // contains compares with equals, so registering the same callback again is ignored.
        if (!mActivityResultInterceptorList.contains(callback)) {
            mActivityResultInterceptorList.add(callback)
        }
    }

    override fun onDestroy() {
        for (callback in mActivityResultInterceptorList) {
            callback.onDestroy()
        }
        mActivityResultInterceptorList.clear()
    }
}

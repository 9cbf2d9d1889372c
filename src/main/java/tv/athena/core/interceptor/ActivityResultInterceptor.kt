/*
 * Interface for chaining activity-result callbacks; Factory.create supplies the default
 * implementation.
 */
package tv.athena.core.interceptor

import android.content.Intent

/**
 * ActivityResult拦截器
 */
public interface ActivityResultInterceptor {

    public object Factory {
        @JvmStatic
        public fun create(): ActivityResultInterceptor {
            // Each call returns a new instance with its own callback list.
            return ActivityResultInterceptorImpl()
        }
    }

    public fun registerActivityResultInterceptor(callback: ActivityResultCallback)

    public fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    public fun onDestroy()
}

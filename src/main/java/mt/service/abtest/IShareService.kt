/*
 * Starts sharing for an image or video given by file path; the context may be null.
 */
package mt.service.abtest

import android.content.Context
import androidx.annotation.Keep

@Keep
interface IShareService {
    fun init(context: Context)
    fun startShareActivityByImage(context: Context?, path: String)
    fun startShareActivityByVideo(context: Context?, path: String)
}

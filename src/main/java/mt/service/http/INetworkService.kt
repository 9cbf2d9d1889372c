/*
 * Network contract with a single init method that takes a Context.
 */
package mt.service.http

import android.content.Context
import androidx.annotation.Keep

@Keep
interface INetworkService {

    fun init(context: Context)
}

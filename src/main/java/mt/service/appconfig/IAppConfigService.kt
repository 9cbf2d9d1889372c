/*
 * Config setup contract: init with a context and nullable user id, then observe or poll
 * completion.
 */
package mt.service.appconfig

import android.content.Context

import androidx.annotation.Keep
import androidx.lifecycle.LiveData

@Keep
interface IAppConfigService {
    fun init(context: Context, userId: String?)
    fun isInitLiveData(): LiveData<Boolean>
    fun isInitFinish(): Boolean

}

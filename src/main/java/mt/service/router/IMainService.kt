/*
 * Four launch overloads, each adding one argument to the one before: context, then tab, then push
 * id, then whether the launch came from a notification.
 */
package mt.service.router

import android.content.Context
import androidx.annotation.Keep

@Keep
interface IMainService {
    fun launch(context: Context?)
    fun launch(
        context: Context?,
        tab: String?
    )

    fun launch(
        context: Context?,
        tab: String?,
        pushId: Long?
    )

    fun launch(
        context: Context?,
        tab: String?,
        pushId: Long?,
        fromNotification: Boolean
    )

}

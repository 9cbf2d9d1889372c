/*
 * Fetches notification pages through the user service and publishes each result to the fragment
 * through a LiveData. Every request passes page 0 and pages by start time instead. A response with
 * a body also posts a zero count on EventBus.
 */
package app.user.message

import android.app.Application
import android.util.Log
import androidx.lifecycle.MutableLiveData
import app.arch.result.FetchResult2
import app.cache.call.CallResult
import app.cache.call.CallViewModel
import app.cache.call.ResultCallback
import app.core.wup.NotificationAmountHolder
import app.notification.model.NotificationPage
import com.ai.fly.base.wup.VF.NotificationListRsp
import com.ai.fly.login.LoginService
import com.ai.fly.user.UserServiceInternal
import org.greenrobot.eventbus.EventBus
import tv.athena.core.axis.Axis

class MessageViewModel(application: Application?) : CallViewModel(application){

    private val userService: UserServiceInternal? = Axis.getService(UserServiceInternal::class.java)
    private val loginService = Axis.getService(LoginService::class.java)

    val notifications: MutableLiveData<NotificationPage> = MutableLiveData()

    /**
     * 0 when there is no login service or uid.
     */
    val uid: Long
        get() = loginService?.getUid()?: 0

    fun loadNotifications(type: Int, page: Int, startTime: Long) {
        newCall(userService?.getNotificationList(type, page, startTime), object : ResultCallback<FetchResult2<NotificationListRsp>> {
            override fun onCallback(result: CallResult<FetchResult2<NotificationListRsp>>?) {
                // Defaults to 0 when the call or its body failed; the list is then null, and the
                // fragment treats that as a failure before it reads this value.
                val nextId = result?.data?.data?.lNextId?: 0
                val rsp = result?.data?.data
                if(rsp  != null) {
                    EventBus.getDefault().post(NotificationAmountHolder(0))
                }
                Log.d("MESSAGE", "getNotificationList code=${result?.data?.data?.vNotification?.size}")
                // postValue lets the callback run off the main thread; the page echoes the
                // request's start time so the observer can tell a first page from a later one.
                notifications.postValue(NotificationPage(startTime, nextId, result?.data?.from, result?.data?.data?.vNotification))
            }
        })
    }

    fun loadFirstPage(type: Int, startTime: Long) {
        loadNotifications(type, 0, startTime)
    }
}

/*
 * Opens user homepages and polls the unread-message count: startUnreadTimer runs a main-thread
 * tick that fetches at once and then every five minutes, and each reply carrying data stores the
 * amount and posts a NotificationAmountHolder event. Callers can also read or overwrite the stored
 * count directly.
 */
package app.share.constants

import android.app.Activity
import android.os.Handler
import android.os.Looper
import app.core.wup.NotificationAmountHolder
import com.ai.fly.login.LoginService
import com.ai.fly.user.UserService
import com.ai.fly.user.UserServiceInternal
import com.ai.fly.user.homepage.UserHomepageActivity
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis

/**
 * The user service: opens a user's homepage and keeps the unread-message count, fetched through
 * UserServiceInternal (WUP getNotificationAmount) for a signed-in user and announced as a
 * NotificationAmountHolder event (the red points of the template feed and the homepage).
 */
@ServiceRegister(serviceInterface = UserService::class)
class UserServiceImpl : UserService {

    /**
     * Written on the thread the reply arrives on (only subscribeOn(io) is set, no observeOn) and
     * read from callers' threads.
     */
    @Volatile
    private var unreadCount = 0

    private val handler = Handler(Looper.getMainLooper())

    private val unreadTick = object : Runnable {
        override fun run() {
            doGetUnreadMsg()
            // Reposting itself keeps the tick running for as long as the handler holds it.
            handler.postDelayed(this, UNREAD_INTERVAL_MS)
        }
    }

    override fun gotoUserHomepage(act: Activity, uid: Long) {
        UserHomepageActivity.start(act, uid)
    }

    override fun startUnreadTimer() {
        // Removing first stops repeated starts from stacking a second self-reposting tick.
        handler.removeCallbacks(unreadTick)
        handler.post(unreadTick)
    }

    override fun doGetUnreadMsg() {
        // A signed-out user gets no request and keeps the last count.
        if (Axis.getService(LoginService::class.java)?.isLogin() != true) {
            return
        }
        val call = Axis.getService(UserServiceInternal::class.java)?.getUnreadMsg() ?: return
        call.subscribeOn(Schedulers.io())
            .subscribe({ rsp ->
                rsp.data?.let {
                    unreadCount = it.iAmount
                    EventBus.getDefault().post(NotificationAmountHolder(it))
                }
            }, { })
    }

    override fun getUnreadMsgCount(): Int = unreadCount

    override fun setUnreadMsgCount(count: Int) {
        unreadCount = count
    }

    companion object {
        private const val UNREAD_INTERVAL_MS = 5 * 60 * 1000L
    }
}

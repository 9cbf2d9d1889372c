package app.user.login.state

import com.ai.fly.login.LoginService
import tv.athena.core.axis.Axis

/** The signed-in state as a key for per-user settings. */
object LoginStatus {

    /** The signed-in user's uid as text, or "0" when nobody is signed in (or no LoginService is registered). */
    @JvmStatic
    fun getLoginKey(): String {
        val login = Axis.getService(LoginService::class.java)
        return if (login != null && login.isLogin()) login.getUid().toString() else "0"
    }
}

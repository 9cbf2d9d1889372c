package app.framework.base.login

import com.ai.fly.login.LoginService
import tv.athena.core.axis.Axis

/**
 * The signed-in session as the request layer sends it: the user's uid, 0 when nobody is signed in.
 */
object LoginSessionUtil {

    @JvmStatic
    fun getLoginSessionId(): Long = Axis.getService(LoginService::class.java)?.uid ?: 0L
}

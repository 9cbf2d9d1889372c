package app.fly.biz.pay.member.state

import app.base.ui.pay.model.MemberRank
import com.ai.fly.login.LoginService
import tv.athena.core.axis.Axis

/**
 * The signed-in user's current membership rank, read from the profile LoginService keeps.
 */
object UserRank {
    /** The profile's iRank, or NORMAL when no one is signed in or no LoginService is registered. */
    @JvmStatic
    fun current(): Int =
        Axis.getService(LoginService::class.java)?.getUserProfile()?.iRank ?: MemberRank.NORMAL.value()
}

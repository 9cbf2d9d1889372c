/*
 * Bridges the music store to login and settings services looked up through Axis. Each call does
 * nothing, or reports not logged in, when its service is not registered.
 */
package app.music.store

import android.app.Activity
import com.ai.fly.login.LoginService
import com.ai.fly.settings.SettingService
import com.bi.musicstore.music.IBizService
import com.bi.musicstore.music.MusicItem
import tv.athena.core.axis.Axis

class BizServiceImpl : IBizService {

    override fun isLogin(): Boolean {
        val login = Axis.getService(LoginService::class.java)
        return login != null && login.isLogin
    }

    override fun gotoLoginPage(activity: Activity) {
        Axis.getService(LoginService::class.java)?.gotoLogin(activity, "music_store")
    }

    override fun gotoFeedbackActivity(activity: Activity, musicItem: MusicItem) {
        // The item id is sent as text, for example "musicId:42".
        Axis.getService(SettingService::class.java)?.gotoFeedback(activity, 7, "musicId:${musicItem.id}")
    }
}

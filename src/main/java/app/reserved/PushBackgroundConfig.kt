/*
 * Reports app-state settings to the push client: the feature is switched off, the interval is
 * fixed, and background state comes from the application object.
 */
package app.reserved

import com.ai.fly.base.BaseApplication
import com.dralavo.commonutil.system.RuntimeContext
import push.config.PushAppStateConfig

class PushBackgroundConfig : PushAppStateConfig {
    override fun isEnabled(): Boolean {
        return false
    }

    override fun getBackgroundInterval(): Int {
        // Evaluates to 86400, the number of seconds in a day.
        return 24 * 60 * 60
    }

    override fun isAppBackground(): Boolean {
        // False when the context is not a BaseApplication.
        return (RuntimeContext.getContext() as? BaseApplication)?.appIsBackGround == true
    }
}

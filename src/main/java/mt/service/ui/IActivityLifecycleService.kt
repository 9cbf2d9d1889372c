/*
 * Contract for tracking activities across the app: registering on an Application, returning a list
 * of activities, asking about foreground launch and background state, checking other main
 * activities in the task, and opening the main page for an action type with string parameters.
 */
package mt.service.ui

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.annotation.Keep

@Keep
interface IActivityLifecycleService {

    fun getActivities(): ArrayList<Activity>

    fun registerActivityLifecycle(application: Application)

    fun getAppForegroundLaunch(): Boolean

    //根据打开action 打开相应页
    fun gotoMainActivity(activity: Context, actionType: String?,paramMap: HashMap<String,String>)

    fun existOtherMainActivityInTask(exceptActivity: Activity):Boolean

    fun getAppIsBackGround(): Boolean
}

/*
 * Click handler that hides the soft keyboard, then finishes the activity; set activity before any
 * click.
 */
package app.click

import android.view.View
import app.util.KeyboardUtils
import com.ai.fly.biz.base.BizBaseActivity

/**
 * Activity关闭监听器，隐藏|关闭软键盘，关闭Activity界面
 */
class ActivityFinishListener : View.OnClickListener {

    lateinit var activity: BizBaseActivity

    override fun onClick(v: View?) {
        KeyboardUtils.hideKeyboard(activity)
        activity.finish()
    }
}

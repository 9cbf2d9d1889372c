/*
 * Forwards a URL from the router path "/web/exweb" to whatever external activity handles
 * ACTION_VIEW for it, then closes at once. The window is made not touchable, and any touch that
 * still reaches it finishes the activity. An empty url, no matching handler or a failed launch
 * shows a toast instead.
 */
package com.dralavo.webview

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.Toast
import app.base.ui.LoadingView
import ui.loading.LoadingOverlay
import com.ai.fly.base.BaseActivity
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter

@Route(path = "/web/exweb")
class ExWebViewDelegateActivity : BaseActivity() {

    @Autowired(name = "url")
    @JvmField
    var url: String? = null

    override fun getLayoutId(): Int = -1

    override fun createLoadingView(): LoadingView = LoadingOverlay(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must come before the url check below, since it is the only thing that fills
        // url.
        ARouter.getInstance().inject(this);
        // FLAG_NOT_TOUCHABLE lets touches pass through to the windows behind this one.
        window.addFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    or WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
        )
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, R.string.webview_url_tips, Toast.LENGTH_SHORT).show()
        } else {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(url)
            // resolveActivity returns null when no app can open the URI. startActivity can still
            // throw, so both paths show the same toast.
            if (intent.resolveActivity(packageManager) != null) {
                try {
                    startActivity(intent)
                } catch (e: Exception) {
                    Toast.makeText(this, R.string.no_activity_tips, Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(this, R.string.no_activity_tips, Toast.LENGTH_SHORT).show()
            }
        }
        // Runs on every branch, including after a successful launch.
        finish()
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Any touch dispatched here finishes the activity, and the event is still passed on.
        finish()
        return super.dispatchTouchEvent(ev)
    }
}

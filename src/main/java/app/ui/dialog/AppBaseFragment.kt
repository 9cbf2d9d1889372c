package app.ui.dialog

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.util.permission.ToastUtil
import com.ai.fly.R
import tv.athena.util.NetworkUtils
import tv.athena.util.RuntimeInfo

/**
 * Base of the camera and local-media fragments: a status message (empty list, not found) and a
 * loading spinner laid over the fragment's own root view, and a network check that tells the user
 * when they are offline.
 */
open class AppBaseFragment : Fragment() {

    private var statusView: TextView? = null
    private var loadingView: ProgressBar? = null

    /**
     * Returns true when the network is up; otherwise shows a toast and returns false.
     */
    open fun checkNetToast(): Boolean {
        val connected = NetworkUtils.isNetworkConnected(RuntimeInfo.getAppContext())
        if (!connected) {
            ToastUtil.showToast(R.string.local2_network_unavailable)
        }
        return connected
    }

    /**
     * Shows the message [textRes] (with the drawable [iconRes] above it, 0 for none) in the middle
     * of the fragment's view.
     */
    open fun showStatus(iconRes: Int, textRes: Int) {
        showEmptyView(iconRes, getString(textRes))
    }

    /** As [showStatus], with the message given as text. */
    open fun showEmptyView(iconRes: Int, text: String) {
        val root = view as? ViewGroup ?: return
        val tip = statusView ?: TextView(root.context).also {
            it.gravity = Gravity.CENTER
            it.setTextColor(0xFF999999.toInt())
            root.addView(it, overlayParams(root))
            statusView = it
        }
        tip.text = text
        tip.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0)
        tip.visibility = View.VISIBLE
        tip.bringToFront()
    }

    open fun hideStatus() {
        statusView?.visibility = View.GONE
    }

    open fun showLoading() {
        val root = view as? ViewGroup ?: return
        val loading = loadingView ?: ProgressBar(root.context).also {
            root.addView(it, overlayParams(root))
            loadingView = it
        }
        loading.visibility = View.VISIBLE
        loading.bringToFront()
    }

    open fun hideLoading() {
        loadingView?.visibility = View.GONE
    }

    override fun onDestroyView() {
        statusView = null
        loadingView = null
        super.onDestroyView()
    }

    private fun overlayParams(root: ViewGroup): ViewGroup.LayoutParams =
        if (root is FrameLayout) {
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER
            )
        } else {
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
}

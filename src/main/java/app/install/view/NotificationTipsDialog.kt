/*
 * Shows a notification tips dialog with a close icon and an OK button, sized to the screen and not
 * cancelable by touching outside. The constructor sets up the layout, the width and the click
 * wiring. Close reports BUTTON_NEGATIVE and OK reports BUTTON_POSITIVE to the listener given to
 * setClickListener, which must be set before a tap because the field is lateinit. Neither button
 * dismisses the dialog here, so the listener or the caller must do it through getDialog.
 */
package app.install.view

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.dialog.DialogProvider
import app.core.naming.ClickUtils
import com.ai.fly.ixrino.R

class NotificationTipsDialog(private val activity: Activity) : DialogProvider, View.OnClickListener  {
    private val dialog = Dialog(activity, R.style.bi_dialog)
    private lateinit var closeIcon: ImageView
    private lateinit var okButton: TextView
    private lateinit var clickListener: DialogInterface.OnClickListener

    init {
        dialog.setContentView(R.layout.bi_notification_tips_dialog_layout)
        val isLandspace =
            (activity.resources?.configuration?.orientation
                ?: Configuration.ORIENTATION_LANDSCAPE) == Configuration.ORIENTATION_LANDSCAPE
        val metrics = DisplayMetrics()
        dialog.window?.windowManager?.defaultDisplay?.getMetrics(metrics)
        val params = dialog.window?.attributes
        // Portrait takes 83% of the display width, so 1080 px gives 896 px after truncation;
        // landscape or an unknown orientation takes half.
        params?.width = (metrics.widthPixels * (if (isLandspace) 0.5 else 0.83)).toInt()
        dialog.window?.attributes = params
        dialog.setCanceledOnTouchOutside(false)
        findViews()
        bindClickListeners()
    }

    override fun getDialog(): Dialog {
        return dialog
    }

    private fun bindClickListeners() {
        closeIcon.setOnClickListener(this)
        okButton.setOnClickListener(this)
    }

    private fun findViews() {
        closeIcon = dialog.findViewById(R.id.closeIv)
        okButton = dialog.findViewById(R.id.notificationOk)
    }

    fun setClickListener(listener: DialogInterface.OnClickListener): NotificationTipsDialog {
        this.clickListener = listener
        return this
    }

    fun show() {
        if (activity is Activity && !activity.isDestroyed) {
            dialog.show()
        }
    }

    override fun onClick(v: View?) {
        // Rapid repeat clicks flagged by ClickUtils.isFastClick are ignored.
        if (v != null && ClickUtils.isFastClick(v)) return
        when (v?.id) {
            R.id.closeIv -> {
                clickListener?.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
            }
            R.id.notificationOk -> {
                clickListener?.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
            }
        }
    }
}

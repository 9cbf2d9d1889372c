/*
 * Shows an install prompt dialog sized to the screen, with title, description and icon filled in
 * by chainable setters and two buttons reported to one DialogInterface.OnClickListener. The
 * constructor inflates the layout, sets the width, finds the views and wires the clicks, so the
 * setters work right after construction. setClickListener must be called before a button is
 * tapped, because the listener field is lateinit. Install reports BUTTON_POSITIVE and leaves the
 * dialog open; cancel reports BUTTON_NEGATIVE and then dismisses it.
 */
package app.install.view

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.dialog.DialogProvider
import app.glide.ImageLoader2
import app.core.naming.ClickUtils
import com.ai.fly.ixrino.R
import com.bumptech.glide.load.resource.bitmap.CenterInside

class InstallDialog(private val activity: Activity) : DialogProvider, View.OnClickListener {
    private val dialog = Dialog(activity, R.style.bi_dialog)
    private lateinit var installButton: TextView
    private lateinit var cancelButton: TextView
    private lateinit var titleView: TextView
    private lateinit var descView: TextView
    private lateinit var iconView: ImageView

    private lateinit var clickListener: DialogInterface.OnClickListener

    init {
        dialog.setContentView(R.layout.bi_app_install_dialog_layout)

        // A null configuration counts as landscape, so it gets the narrower 0.5 width.
        val isLandspace =
            (activity.resources?.configuration?.orientation
                ?: Configuration.ORIENTATION_LANDSCAPE) == Configuration.ORIENTATION_LANDSCAPE
        val metrics = DisplayMetrics()
        dialog.window?.windowManager?.defaultDisplay?.getMetrics(metrics)
        val params = dialog.window?.attributes
        // Width is a fraction of the display width: a 1080 px portrait screen gives 1080 × 0.8 =
        // 864 px, a 2340 px landscape one gives 1170 px.
        params?.width = (metrics.widthPixels * (if (isLandspace) 0.5 else 0.8)).toInt()
        dialog.window?.attributes = params
        dialog.setCanceledOnTouchOutside(false)
        // Views must be found first, because bindClickListeners sets listeners on them.
        findViews()
        bindClickListeners()
    }

    override fun getDialog(): Dialog {
        return dialog
    }

    fun dismiss() {
        dialog.dismiss()
    }

    private fun bindClickListeners() {
        installButton.setOnClickListener(this)
        cancelButton.setOnClickListener(this)
    }

    private fun findViews() {
        installButton = dialog.findViewById(R.id.installButtonTv)
        cancelButton = dialog.findViewById(R.id.cancelButtonTv)
        titleView = dialog.findViewById(R.id.titleTv)
        descView = dialog.findViewById(R.id.descTv)
        iconView = dialog.findViewById(R.id.appIconIv)
    }

    fun setDesc(text: String?): InstallDialog {
        // Null or empty text keeps whatever the layout already shows.
        if (!TextUtils.isEmpty(text)) {
            descView.text = text
        }
        return this
    }


    fun loadIcon(iconUrl: String?): InstallDialog {
        // Skipped for a null or empty URL; otherwise the load is given default_cover_bg and
        // CenterInside.
        if (!TextUtils.isEmpty(iconUrl)) {
            ImageLoader2.with(activity).load(
                iconView, iconUrl, R.drawable.default_cover_bg, CenterInside()
            )
        }
        return this
    }

    fun setClickListener(listener: DialogInterface.OnClickListener): InstallDialog {
        this.clickListener = listener
        return this
    }

    fun setTitle(title: String?): InstallDialog {
        if (!TextUtils.isEmpty(title)) {
            titleView.text = title
        }

        return this
    }

    fun show() {
        // Nothing is shown once the activity is destroyed.
        if (activity is Activity && !activity.isDestroyed) {
            dialog.show()
        }
    }

    override fun onClick(v: View?) {
        // Clicks flagged by ClickUtils.isFastClick are dropped.
        if (v != null && ClickUtils.isFastClick(v)) return
        when (v?.id) {
            R.id.installButtonTv -> {
                clickListener?.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
            }
            R.id.cancelButtonTv -> {
                clickListener?.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
                dismiss()
            }
        }
    }
}

/*
 * Builds the pop-up from a fixed layout and routes the cover and the close mark to one onClick.
 * setCoverUrl loads the cover through ImageLoader2 with a default cover and a fit-centre
 * transform. Callers set a listener and then call show(), which does nothing once the activity is
 * finishing or destroyed.
 */
package app.ixrino.view

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import app.dialog.DialogProvider
import app.glide.ImageLoader2
import com.ai.fly.ixrino.R
import com.bumptech.glide.load.resource.bitmap.FitCenter

/**
 * The in-app pop-up: a cover image that opens the pop-up's link (which = 1) and a close mark
 * (which = 0). Either closes the dialog.
 */
class AppShadowDialog(private val activity: Activity?) : DialogProvider, View.OnClickListener {
    /**
     * A null activity fails here with a NullPointerException, before any view is built.
     */
    private val dialog = Dialog(activity!!, R.style.bi_dialog)
    private val coverView: ImageView
    private var clickListener: DialogInterface.OnClickListener? = null

    init {
        dialog.setContentView(R.layout.ixrino_app_shadow_dialog)
        coverView = dialog.findViewById(R.id.ixShadowCoverIv)
        coverView.setOnClickListener(this)
        dialog.findViewById<View>(R.id.ixShadowCloseIv).setOnClickListener(this)
    }

    override fun getDialog(): Dialog = dialog

    fun setCoverUrl(url: String?) {
        ImageLoader2.with(activity!!).load(coverView, url, R.drawable.default_cover_bg, FitCenter())
    }

    fun setClickListener(listener: DialogInterface.OnClickListener?) {
        clickListener = listener
    }

    fun show() {
        if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
            dialog.show()
        }
    }

    override fun onClick(v: View) {
        // Every view other than the cover reports 0. The listener runs before dismiss(), so it
        // still sees the dialog showing.
        clickListener?.onClick(dialog, if (v.id == R.id.ixShadowCoverIv) 1 else 0)
        dialog.dismiss()
    }
}

package app.ixrino.view

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import app.dialog.DialogProvider
import com.ai.fly.ixrino.R

/**
 * The comment-lock prompt: title, message, a rate button (which = 1) and a decline button
 * (which = 0; the close mark counts as declining). Every button closes the dialog.
 */
class CommentLockDialog(private val activity: Activity?) : DialogProvider, View.OnClickListener {
    private val dialog = Dialog(activity!!, R.style.bi_dialog)
    private val titleView: TextView
    private val messageView: TextView
    private val positiveView: TextView
    private val negativeView: TextView
    private var clickListener: DialogInterface.OnClickListener? = null

    init {
        dialog.setContentView(R.layout.ixrino_message_dialog)
        titleView = dialog.findViewById(R.id.ixTitleTv)
        messageView = dialog.findViewById(R.id.ixMessageTv)
        positiveView = dialog.findViewById(R.id.ixPositiveTv)
        negativeView = dialog.findViewById(R.id.ixNegativeTv)
        positiveView.setOnClickListener(this)
        negativeView.setOnClickListener(this)
        dialog.findViewById<View>(R.id.ixCloseIv).setOnClickListener(this)
    }

    override fun getDialog(): Dialog = dialog

    fun setTitle(resId: Int) = titleView.setText(resId)

    fun setMessage(message: String?) {
        messageView.text = message
    }

    fun setPositiveButton(resId: Int) = positiveView.setText(resId)

    fun setNegativeButton(resId: Int) {
        negativeView.setText(resId)
        negativeView.visibility = View.VISIBLE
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
        clickListener?.onClick(dialog, if (v.id == R.id.ixPositiveTv) 1 else 0)
        dialog.dismiss()
    }
}

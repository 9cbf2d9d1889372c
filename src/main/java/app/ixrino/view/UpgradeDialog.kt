/*
 * Inflates the message layout, finds the title, message and positive views, and wires the positive
 * button and the close mark to a single onClick. Subclasses can register this same listener on
 * views of their own: any view that is not the positive button reports which = 0. Callers fill the
 * texts, set a listener and call show(), which does nothing while the activity is finishing or
 * destroyed.
 */
package app.ixrino.view

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import app.dialog.DialogProvider
import com.ai.fly.ixrino.R

/**
 * The upgrade prompt: title, message and one button. The button reports which = 1, the close mark
 * which = 0; either closes the dialog, and back / outside touches cancel it.
 */
open class UpgradeDialog(private val activity: Activity?) : DialogProvider, View.OnClickListener {
    /**
     * A null activity fails here with a NullPointerException, so show() never sees a null
     * activity.
     */
    private val dialog = Dialog(activity!!, R.style.bi_dialog)
    private val titleView: TextView
    private val messageView: TextView
    private val positiveView: TextView
    private var clickListener: DialogInterface.OnClickListener? = null

    init {
        dialog.setContentView(R.layout.ixrino_message_dialog)
        titleView = dialog.findViewById(R.id.ixTitleTv)
        messageView = dialog.findViewById(R.id.ixMessageTv)
        positiveView = dialog.findViewById(R.id.ixPositiveTv)
        positiveView.setOnClickListener(this)
        dialog.findViewById<View>(R.id.ixCloseIv).setOnClickListener(this)
    }

    override fun getDialog(): Dialog = dialog

    /**
     * TextView.setText(int) resolves the id as a string resource, so 0 or a non-string id throws
     * Resources.NotFoundException.
     */
    fun setTitle(resId: Int) = titleView.setText(resId)

    fun setMessage(message: String?) {
        messageView.text = message
    }

    fun setPositiveButton(resId: Int) = positiveView.setText(resId)

    fun setClickListener(listener: DialogInterface.OnClickListener?) {
        clickListener = listener
    }

    fun show() {
        if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
            dialog.show()
        }
    }

    override fun onClick(v: View) {
        // A subclass's decline button also lands here and maps to 0. The listener runs before
        // dismiss().
        clickListener?.onClick(dialog, if (v.id == R.id.ixPositiveTv) 1 else 0)
        dialog.dismiss()
    }
}

package app.ixrino.view

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.ai.fly.ixrino.R

/**
 * The comment-lock prompt: the upgrade prompt's title, message and rate button (which = 1) with a
 * decline button (which = 0; the close mark counts as declining). Every button closes the dialog.
 */
class CommentLockDialog(activity: Activity?) : UpgradeDialog(activity) {
    private val negativeView: TextView = getDialog().findViewById(R.id.ixNegativeTv)

    init {
        negativeView.setOnClickListener(this)
    }

    fun setNegativeButton(resId: Int) {
        negativeView.setText(resId)
        negativeView.visibility = View.VISIBLE
    }
}

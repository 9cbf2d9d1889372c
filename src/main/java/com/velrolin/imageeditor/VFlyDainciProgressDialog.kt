/*
 * Shows a borderless progress dialog with an optional message and an image, animated when the
 * resource is an AnimationDrawable and loaded through Glide otherwise. The message, image and size
 * setters store their values and apply them at once if the views exist. onCreate replays the
 * stored values after inflating the layout, so setters may be called before or after show.
 */
package com.velrolin.imageeditor

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import app.common.util.ActivityUtils
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.vfly_davinci_progress_dialog.*

open class VFlyDainciProgressDialog : Dialog {
    private var message: CharSequence? = null
    private var imageViewWidth: Int? = null
    private var imageViewHeight: Int? = null
    private var mResId: Int? = null
    // Kept so that dismiss can find the host activity from the context the dialog was built with.
    private lateinit var ctx: Context

    private var animationDrawable: AnimationDrawable? = null

    constructor(context: Context) : super(context) {
        ctx = context
    }

    constructor(context: Context, theme: Int) : super(context, theme) {
        ctx = context
    }

    // Does nothing until setImageResource has stored an AnimationDrawable; setting isOneShot to
    // false makes the animation loop.
    fun startAnimation() {
        if (animationDrawable != null) {
            animationDrawable?.run {
                start()
                isOneShot = false
            }
        }
    }

    fun releaseAnimation() {
        animationDrawable?.run {
            stop()
            isOneShot = false
        }
        animationDrawable = null
        progressIv.setImageDrawable(null)
    }

    // If the activity cannot be found or is destroyed, the dialog is not dismissed and its
    // animation is not released.
    override fun dismiss() {
        val activity = ActivityUtils.getActivity(ctx)
        if (activity != null && !activity.isDestroyed) {
            super.dismiss()
            releaseAnimation()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vfly_davinci_progress_dialog)

        // Color 0 is fully transparent, so only the layout's own views show.
        window?.decorView?.setBackgroundColor(0)
        setMessage(message)
        mResId?.let { setImageResource(it) }
        val width = imageViewWidth
        val height = imageViewHeight

        if (width != null && height != null) setImageLayoutParams(width, height)
    }

    open fun setImageLayoutParams(w: Int, h: Int) {
        imageViewWidth = w
        imageViewHeight = h
        if (progressIv != null) {
            val lp = (progressIv as ImageView).layoutParams

            val r = context.resources

            // Converts dp values to pixels and truncates them; for example, at density 2.75, 80
            // gives 220 and 135 gives 371.
            lp.width = (w * r.displayMetrics.density).toInt()
            lp.height = (h * r.displayMetrics.density).toInt()
            (progressIv as ImageView).layoutParams = lp
        }
    }

    open fun setImageResource(resId: Int) {
        try {
            // The resource id is stored first, so onCreate retries it even when the views were
            // missing or loading threw; any exception here is swallowed.
            mResId = resId
            val resources = context?.resources
            val drawableL = if (resources != null) resources.getDrawable(resId) else null
            if (drawableL != null && drawableL is AnimationDrawable && progressIv != null) {
                // Show the same instance that startAnimation() will run.
                progressIv!!.setImageDrawable(drawableL)
                animationDrawable = drawableL
            } else {
                if(progressIv != null) {
                    (progressIv as ImageView).setImageBitmap(null)
                    Glide.with(context).load(resId).into(progressIv as ImageView)
                }
            }
        } catch (ignore: Exception) {
            // ignore exceptions
        }
    }

    @Suppress("unused")
    fun setMessage(@StringRes messageId: Int) {
        setMessage(context.resources.getText(messageId))
    }

    // Dialog.show runs onCreate on the first show, so a stored animation resource is in place
    // before startAnimation runs.
    override fun show() {
        super.show()
        startAnimation()
    }

    // A null message hides the text view rather than leaving it empty.
    fun setMessage(message: CharSequence?) {
        this.message = message
        if (messageTv != null) {
            (messageTv as TextView).text = message
            (messageTv as TextView).visibility =
                    if (message == null) View.GONE else View.VISIBLE
        }
    }
}

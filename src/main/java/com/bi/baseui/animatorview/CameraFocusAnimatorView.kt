package com.bi.baseui.animatorview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.bi.baseui.R

class CameraFocusAnimatorView : ImageView {
    private var animatorSet: AnimatorSet? = null

    /**
     * Simple constructor to use when creating a view from code.
     *
     * @param context The Context the view is running in, through which it can
     * access the current theme, resources, etc.
     */
    constructor(context: Context) : this(context, null)

    /**
     * Constructor that is called when inflating a view from XML. This is called
     * when a view is being constructed from an XML file, supplying attributes
     * that were specified in the XML file. This version uses a default style of
     * 0, so the only attribute values applied are those in the Context's Theme
     * and the given AttributeSet.
     *
     *
     * The method onFinishInflate() will be called after all children have been
     * added.
     *
     * @param context The Context the view is running in, through which it can
     * access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Perform inflation from XML and apply a class-specific base style. This
     * constructor of View allows subclasses to use their own base style when
     * they are inflating. For example, a Button class's constructor would call
     * this version of the super class constructor and supply
     * `R.attr.buttonStyle` for `defStyle`; this allows
     * the theme's button style to modify all of the base view attributes (in
     * particular its background) as well as the Button class's attributes.
     *
     * @param context The Context the view is running in, through which it can
     * access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyle An attribute in the current theme that contains a
     * reference to a style resource that supplies default values for
     * the view. Can be 0 to not look for defaults.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        setImageResource(R.drawable.icon_focus)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }

    /**
     * The animator set is built once and reused. Each call cancels and restarts it, so repeated
     * calls replay from the fade-in.
     */
    fun startFocusAnimation() {
        if (animatorSet == null) {
            animatorSet = AnimatorSet()

            // Both scale animations follow the 200 ms fade-in and run together, for about 1400 ms
            // in total. Scale goes 1 → 1.1 → 0.95 → 1 → 0.95.
            val fadeIn = ObjectAnimator.ofFloat(this, View.ALPHA, 0.0f, 1.0F)
            fadeIn.duration = 200
            val scaleXAnim = ObjectAnimator.ofFloat(this, View.SCALE_X, 1f, 1.1f, 0.95f, 1f, 0.95f)
            scaleXAnim.duration = 1200
            val scaleYAnim = ObjectAnimator.ofFloat(this, View.SCALE_Y, 1f, 1.1f, 0.95f, 1f, 0.95f)
            scaleYAnim.duration = 1200
            animatorSet!!.play(fadeIn).before(scaleXAnim).before(scaleYAnim)
            animatorSet!!.addListener(object : AnimatorListenerAdapter() {
                // The view is hidden when the animation ends, so the icon shows only while
                // animating.
                override fun onAnimationEnd(animation: Animator?) {
                    if (visibility == View.VISIBLE) {
                        visibility = View.GONE
                    }
                }

                override fun onAnimationStart(animation: Animator?) {
                    if (visibility != View.VISIBLE) {
                        visibility = View.VISIBLE
                    }
                }

                // Cancelling mid-run hides the view just as a normal end does.
                override fun onAnimationCancel(animation: Animator?) {
                    if (visibility == View.VISIBLE) {
                        visibility = View.GONE
                    }
                }
            })
        }
        // cancel() fires the cancel and end callbacks, which hide the view. start() then fires
        // onAnimationStart, which shows it again.
        animatorSet!!.cancel()
        animatorSet!!.start()
    }

}

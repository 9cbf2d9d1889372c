/*
 * A vertical LinearLayout that shows an action text and a sub text from an inflated layout and
 * paints a bitmap sweeping left to right over its children. A repeating ValueAnimator moves
 * slidePercent from 0 to 1 every two seconds and invalidates the view. dispatchDraw draws the
 * children first, clips to a rounded rectangle rebuilt in onSizeChanged, then draws the bitmap
 * scaled to the view height and shifted by slidePercent. The sweep runs only after startAnim.
 * Detaching cancels it and records whether it had started, so the next attach can restart it.
 */
package com.ai.fly.pay.inapp.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.util.DensityUtil2
import com.ai.fly.pay.R

class MultiTextButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {
    private val actionTextTv: TextView
    private val subTextTv: TextView

    private val bitmapSrcRect = Rect()
    private val slideBitmap: Bitmap

    private val animator: ValueAnimator
    /**
     * Starting at 1 puts the bitmap at x = width, just past the right edge, so no sweep shows
     * until the animator runs.
     */
    private var slidePercent = 1f

    private val paint: Paint
    private val bitmapDestRect = Rect()

    private val rect = RectF()
    private val path = Path()
    /**
     * Set in onDetachedFromWindow and cleared on the next attach, so the animator is restarted
     * only if it was running when the view left the window.
     */
    private var resumeAnimOnAttach = false

    init {

        LayoutInflater.from(context).inflate(R.layout.pay_multitext_layout, this, true)
        setBackgroundResource(R.drawable.pay_bg_multi_text)
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        actionTextTv = findViewById(R.id.action_text)
        subTextTv = findViewById(R.id.sub_text)

        // Must come after both findViewById calls, since it writes into those text views.
        applyAttributes(attrs)

        slideBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.pay_ambilight_bg)
        bitmapSrcRect.set(0, 0, slideBitmap.width, slideBitmap.height)

        paint = Paint()

        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 2 * 1000L
            // -1 is ValueAnimator.INFINITE, so the sweep repeats until stopAnim or detach cancels
            // it.
            repeatCount = -1
            addUpdateListener {
                slidePercent = it.animatedValue as Float
                invalidate()
            }
        }
    }

    private fun drawSlide(canvas: Canvas?) {
        canvas?.save()
        //保持原图的宽高比
        val ratio = slideBitmap.height / height.toFloat()
        val tmpBitmapW = (slideBitmap.width / ratio).toInt()
        val tmpBitmapH = height
        // The offset runs from -tmpBitmapW, fully left of the view, to width, fully right of it;
        // with width 300 and drawn width 30, a slidePercent of 0.5 gives 0.5 * 330 - 30 = 135.
        canvas?.translate(slidePercent * (width + tmpBitmapW) - tmpBitmapW, 0f)
        bitmapDestRect.set(0, 0, tmpBitmapW, tmpBitmapH)
        canvas?.drawBitmap(slideBitmap, bitmapSrcRect, bitmapDestRect, paint)
        canvas?.restore()
    }

    private fun applyAttributes(attrs: AttributeSet?) {
        if (attrs == null) return
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.MultiTextButton)
        actionTextTv.text = typeArray.getString(R.styleable.MultiTextButton_actionText)
        subTextTv.text = typeArray.getString(R.styleable.MultiTextButton_subText)
        typeArray.recycle()
    }

    override fun dispatchDraw(canvas: Canvas?) {
        super.dispatchDraw(canvas)
        // Clipping after super.dispatchDraw leaves the children unclipped and keeps only the sweep
        // inside the 4dp rounded outline.
        canvas?.clipPath(path)
        drawSlide(canvas)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The sweep is cancelled while detached and resumed when the view is attached again.
        resumeAnimOnAttach = animator.isStarted
        animator.cancel()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (resumeAnimOnAttach) {
            resumeAnimOnAttach = false
            animator.start()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        rect.set(0f, 0f, w.toFloat(), height.toFloat())
        path.reset()
        // Rebuilt on each size change so the clip outline always matches the current bounds.
        path.addRoundRect(rect, DensityUtil2.dpToPx(4f).toFloat(), DensityUtil2.dpToPx(4f).toFloat(), Path.Direction.CW)
    }

    fun setActionText(text: String?) {
        actionTextTv.text = text
    }

    fun setSubText(text: String?) {
        subTextTv.text = text
        //配置了空字符串，就隐藏。
        if (subTextTv.text.toString().isBlank()) {
            subTextTv.visibility = View.GONE
        } else {
            subTextTv.visibility = View.VISIBLE
        }
    }

    fun startAnim() {
        animator.start()
    }

    fun stopAnim() {
        animator.cancel()
    }
}

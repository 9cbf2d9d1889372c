/*
 * A rounded CardView that shows one MaterialItem as a cover image with an optional caption, a new
 * or hot corner badge and a GIF marker, and sizes its height from its width. The ratio comes from
 * the material_view_ratio attribute read at construction, or a built-in default, and onMeasure
 * applies it whenever the width is exact. bindData refreshes the children from the item. It hides
 * the card with INVISIBLE, keeping its space, when the item or its image URL is missing. The
 * remaining setters restyle the caption TextView.
 */
package com.ai.fly.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.ai.fly.R
import com.bi.basesdk.pojo.MaterialItem
import app.glide.ImageLoader2
import java.util.Locale

class MaterialItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : CardView(context, attrs, defStyleAttr) {

    var materialItem: MaterialItem? = null
    /**
     * Width divided by height. With the default, a 300px-wide card is 336px tall (300 / 0.8913044
     * ≈ 336.6, truncated). Zero turns off ratio sizing.
     */
    private var ratio = 0.8913044f
    /**
     * Must be declared above init, because property initializers run in order and initView reads
     * this field.
     */
    private val viewAttrs: AttributeSet? = attrs

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        View.inflate(context, R.layout.material_item_view, this)
        // An 8dp corner radius converted to pixels through screen density.
        radius = 8 * context.resources.displayMetrics.density
        cardElevation = 0f

        val ta = context.obtainStyledAttributes(viewAttrs, R.styleable.MaterialItemView)
        // The default ratio is kept unless the attribute is set, and an explicit 0 turns off
        // aspect sizing in onMeasure.
        if (ta.hasValue(R.styleable.MaterialItemView_material_view_ratio)) {
            ratio = ta.getFloat(R.styleable.MaterialItemView_material_view_ratio, 0f)
        }
        // The TypedArray must be recycled once it has been read.
        ta.recycle()
    }

    fun bindData(materialItem: MaterialItem?) {
        this.materialItem = materialItem
        if (materialItem == null) {
            // INVISIBLE rather than GONE keeps the card's slot in the layout.
            visibility = View.INVISIBLE
            return
        }
        val imgDesc = materialItem.imgDesc()
        if (TextUtils.isEmpty(imgDesc)) {
            findViewById<TextView>(R.id.descTv).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.descTv).text = imgDesc
            findViewById<TextView>(R.id.descTv).visibility = View.VISIBLE
        }

        val imgUrl = materialItem.imgUrl()
        // A missing image URL hides the whole card, even though the caption was already set above.
        if (TextUtils.isEmpty(imgUrl)) {
            visibility = View.INVISIBLE
        } else {
            visibility = View.VISIBLE
            ImageLoader2.get(context).load(findViewById<ImageView>(R.id.coverIv), imgUrl)
        }

        // A value of 1 shows the new badge, 2 shows the hot badge, and anything else hides the
        // badge.
        when (materialItem.subscript()) {
            1 -> {
                // new
                findViewById<ImageView>(R.id.hotIv).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.hotIv).setImageResource(R.drawable.subscript_new_icon)
            }
            2 -> {
                // hot
                findViewById<ImageView>(R.id.hotIv).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.hotIv).setImageResource(R.drawable.subscript_hot_icon)
            }
            else -> {
                findViewById<ImageView>(R.id.hotIv).visibility = View.GONE
                findViewById<ImageView>(R.id.hotIv).setImageResource(R.drawable.subscript_hot_icon)
            }
        }

        // The check ignores case, so any server string containing "slow" shows the GIF marker; a
        // null server hides it.
        if (materialItem.server?.lowercase(Locale.US)?.contains("slow") == true) {
            findViewById<ImageView>(R.id.gifIv).visibility = View.VISIBLE
        }else {
            findViewById<ImageView>(R.id.gifIv).visibility = View.GONE
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Only an EXACTLY width is scaled. AT_MOST or UNSPECIFIED widths fall through to
        // CardView's normal measuring, so wrap_content cards do not keep the ratio.
        if (ratio != 0f && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec((MeasureSpec.getSize(widthMeasureSpec) / ratio).toInt(),
                        MeasureSpec.EXACTLY))
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    /**
     * 设置文本颜色
     */
    fun setTextColor(color: Int) {
        findViewById<TextView>(R.id.descTv).setTextColor(color)
    }

    /**
     * 设置文本高度
     */
    fun setTextHeightDp(dp: Int) {
        findViewById<TextView>(R.id.descTv).let {
            if (it.layoutParams != null) {
                // Adds 0.5 before truncating to round dp to pixels; for example, 20dp at density
                // 2.75 gives 55.5, which becomes 55.
                it.layoutParams.height = (dp * resources.displayMetrics.density + 0.5).toInt()
            }
        }
    }

    /**
     * 设置文本底距离dp
     */
    fun setTextPaddingBottomDp(dp: Int) {
        findViewById<TextView>(R.id.descTv).let {
            // Only the bottom padding changes, the other sides keep their current values, and the
            // rounding matches setTextHeightDp.
            it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight,
                (dp * resources.displayMetrics.density + 0.5).toInt())
        }
    }

    fun setTextSize(size: Int) {
        // The TextView textSize setter takes scaled pixels, so size is read as sp.
        findViewById<TextView>(R.id.descTv).textSize = size.toFloat()
    }

}

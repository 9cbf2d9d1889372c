/*
 * Stacks three alternative panels (empty, loading and error) inside a frame and shows one of them,
 * chosen by an integer status. Construction inflates a fixed layout into this view, stores each
 * panel and its text, image or progress children in public fields, then styles them from XML
 * attributes when present and finally refreshes visibility. Setters afterwards write straight to
 * those child views. Placement works by giving a panel new frame layout params, whose gravity and
 * margins come from applyGravity. The child fields exist only after initView, which every
 * constructor runs first.
 */
package com.dralavo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.yy.commonui.R;

/**
 * 多种状态的View，有空状态View、加载中View、错误View
 * <pre>
 *     <com.dralavo.widget.MultiStatusView
 *             android:id="@+id/msv_view"
 *             android:layout_width="match_parent"
 *             android:layout_height="match_parent"
 *             app:emptyText="@string/empty_text"
 *             app:emptyTextSize="12dp"
 *             app:emptyTextColor="#ffd200"
 *             app:emptyDrawable="@drawable/icon_empty"
 *             app:emptyDrawablePadding="12dp"
 *             app:emptyGravity="bottom"
 *             app:emptyOffsetX="12dp"
 *             app:emptyOffsetY="12dp"
 *             app:loadingText="@string/loading_text"
 *             app:loadingTextSize="12dp"
 *             app:loadingTextColor="#ffd200"
 *             app:loadingGravity="bottom"
 *             app:loadingIndeterminateDrawable="@android:drawable/ic_menu_add"
 *             app:loadingProgressDrawable="@android:drawable/ic_menu_add"
 *             app:loadingDrawablePadding="12dp"
 *             app:loadingOffsetX="12dp"
 *             app:loadingOffsetY="12dp"
 *             app:errorText="@string/error_text"
 *             app:errorTextSize="12dp"
 *             app:errorTextColor="#ffd200"
 *             app:errorDrawable="@android:drawable/ic_menu_camera"
 *             app:errorDrawablePadding="12dp"
 *             app:errorGravity="bottom"
 *             app:errorOffsetX="12dp"
 *             app:errorOffsetY="12dp"
 *             app:allGravity="right"
 *             app:allOffsetX="12dp"
 *             app:allOffsetY="12dp"
 *     />
 *
 * </pre>
 */
public class MultiStatusView extends FrameLayout {

    /** 属性:空状态 */
    public static final int STATUS_EMPTY = 0;

    /** 属性: 加载中 */
    public static final int STATUS_LOADING = 1;

    /** 属性: 错误状态 */
    public static final int STATUS_ERROR = 2;

    /**
     * Starts as STATUS_EMPTY, so the empty panel shows unless an attribute or setStatus changes
     * it; values other than the three constants are stored but leave panel visibility as it was.
     */
    private int status = STATUS_EMPTY;
    /**
     * Child views are filled in by initView and are null until it runs; they are public so callers
     * can style them directly. Each LinearLayout is one panel, toggled by updateVisibility and
     * repositioned by applyGravity.
     */
    public TextView mEmptyTextView;
    public ImageView mEmptyImageView;
    public LinearLayout mEmptyLayout;

    public TextView mLoadingTextView;
    public ProgressBar mLoadingProgressBar;
    public LinearLayout mLoadingLayout;

    public TextView mErrorTextView;
    public ImageView mErrorImageView;
    public LinearLayout mErrorLayout;

    /**
     * Every constructor calls initView right after super, so the child fields are set before any
     * other method of this view can touch them.
     */
    public MultiStatusView(@NonNull Context context) {
        super(context);
        initView(context, null);
    }

    public MultiStatusView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public MultiStatusView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Copies XML attributes onto the child views, each only if present, so anything omitted keeps
     * the value from the inflated layout. It must run after the child lookups, since every branch
     * writes through those fields.
     */
    private void setupAttributes(AttributeSet attrs) {
        // Balanced by the recycle call at the end of this method.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MultiStatusView);
        //设置View的状态
        if (typedArray.hasValue(R.styleable.MultiStatusView_status)) {
            // Goes through setStatus, which already refreshes visibility; initView refreshes once
            // more afterwards.
            setStatus(typedArray.getInt(R.styleable.MultiStatusView_status, MultiStatusView.STATUS_EMPTY));
        }
        //设置空数据文字
        CharSequence emptyText = typedArray.getText(R.styleable.MultiStatusView_emptyText);
        // getText returns null when the attribute is absent, so the inflated default text stays.
        if (emptyText != null) {
            mEmptyTextView.setText(emptyText);
        }
        //设置空数据文字颜色
        if (typedArray.hasValue(R.styleable.MultiStatusView_emptyTextColor)) {
            mEmptyTextView.setTextColor(typedArray.getColor(R.styleable.MultiStatusView_emptyTextColor, mEmptyTextView.getCurrentTextColor()));
        }
        //设置空数据文字大小
        if (typedArray.hasValue(R.styleable.MultiStatusView_emptyTextSize)) {
            // getDimensionPixelSize has already converted dp or sp to pixels, which is why the
            // size is applied as COMPLEX_UNIT_PX; passing the number as sp would scale it twice.
            // For example, 12dp at density 2 gives 24, drawn as 24px.
            mEmptyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimensionPixelSize(R.styleable.MultiStatusView_emptyTextSize, (int) mEmptyTextView.getTextSize()));
        }
        //设置空数据图片资源
        Drawable emptyDrawable = typedArray.getDrawable(R.styleable.MultiStatusView_emptyDrawable);
        if (emptyDrawable != null) {
            mEmptyImageView.setImageDrawable(emptyDrawable);
        }
        //设置空数据文字和图片资源的边距
        if (typedArray.hasValue(R.styleable.MultiStatusView_emptyDrawablePadding)) {
            // Mutates the text view's existing params in place instead of calling setLayoutParams;
            // this runs during construction, before the first layout pass reads them. The cast
            // throws ClassCastException if the text view's params are not margin params.
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) mEmptyTextView.getLayoutParams();
            marginLayoutParams.topMargin = (int) typedArray.getDimension(R.styleable.MultiStatusView_emptyDrawablePadding, 0);
        }
        //设置空数据的重心
        if (typedArray.hasValue(R.styleable.MultiStatusView_emptyGravity) || typedArray.hasValue(R.styleable.MultiStatusView_emptyOffsetX) || typedArray.hasValue(R.styleable.MultiStatusView_emptyOffsetY)) {
            // Any one of gravity, offsetX or offsetY triggers placement. A missing gravity falls
            // back to centered on both axes and missing offsets to 0, so emptyOffsetY alone
            // centers the panel and pushes it down by that many pixels.
            setEmptyViewGravity(typedArray.getInt(R.styleable.MultiStatusView_emptyGravity, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL),
                    typedArray.getDimension(R.styleable.MultiStatusView_emptyOffsetX, 0),
                    typedArray.getDimension(R.styleable.MultiStatusView_emptyOffsetY, 0));
        }

        //设置加载文字
        CharSequence loadingText = typedArray.getText(R.styleable.MultiStatusView_loadingText);
        if (loadingText != null) {
            mLoadingTextView.setText(loadingText);
        }
        //设置加载文字颜色
        if (typedArray.hasValue(R.styleable.MultiStatusView_loadingTextColor)) {
            mLoadingTextView.setTextColor(typedArray.getColor(R.styleable.MultiStatusView_loadingTextColor, mLoadingTextView.getCurrentTextColor()));
        }
        //设置加载文字大小
        if (typedArray.hasValue(R.styleable.MultiStatusView_loadingTextSize)) {
            mLoadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimensionPixelSize(R.styleable.MultiStatusView_loadingTextSize, (int) mLoadingTextView.getTextSize()));
        }
        //设置加载文字和加载图片的重心
        if (typedArray.hasValue(R.styleable.MultiStatusView_loadingGravity) || typedArray.hasValue(R.styleable.MultiStatusView_loadingOffsetX) || typedArray.hasValue(R.styleable.MultiStatusView_loadingOffsetY)) {
            setLoadingViewGravity(typedArray.getInt(R.styleable.MultiStatusView_loadingGravity, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL),
                    typedArray.getDimension(R.styleable.MultiStatusView_loadingOffsetX, 0),
                    typedArray.getDimension(R.styleable.MultiStatusView_loadingOffsetY, 0));
        }
        //设置加载图片
        Drawable loadingIndeterminateDrawable = typedArray.getDrawable(R.styleable.MultiStatusView_loadingIndeterminateDrawable);
        // The XML path only swaps drawables; unlike setLoadingIndeterminateDrawable and
        // setLoadingProgressDrawable, it does not change the bar's indeterminate mode.
        if (loadingIndeterminateDrawable != null) {
            mLoadingProgressBar.setIndeterminateDrawable(loadingIndeterminateDrawable);
        }
        Drawable loadingProgressDrawable = typedArray.getDrawable(R.styleable.MultiStatusView_loadingProgressDrawable);
        if (loadingProgressDrawable != null) {
            mLoadingProgressBar.setProgressDrawable(loadingProgressDrawable);
        }
        //设置加载文字和加载图片的边距
        if (typedArray.hasValue(R.styleable.MultiStatusView_loadingDrawablePadding)) {
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) mLoadingTextView.getLayoutParams();
            marginLayoutParams.topMargin = (int) typedArray.getDimension(R.styleable.MultiStatusView_loadingDrawablePadding, 0);
        }

        //设置错误文字
        CharSequence errorText = typedArray.getText(R.styleable.MultiStatusView_errorText);
        if (errorText != null) {
            mErrorTextView.setText(errorText);
        }
        //设置错误文字颜色
        if (typedArray.hasValue(R.styleable.MultiStatusView_errorTextColor)) {
            mErrorTextView.setTextColor(typedArray.getColor(R.styleable.MultiStatusView_errorTextColor, mErrorTextView.getCurrentTextColor()));
        }
        //设置错误文字大小
        if (typedArray.hasValue(R.styleable.MultiStatusView_errorTextSize)) {
            mErrorTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimensionPixelSize(R.styleable.MultiStatusView_errorTextSize, (int) mErrorTextView.getTextSize()));
        }
        //设置错误图片资源
        Drawable errorDrawable = typedArray.getDrawable(R.styleable.MultiStatusView_errorDrawable);
        if (errorDrawable != null) {
            mErrorImageView.setImageDrawable(errorDrawable);
        }
        //设置错误文字和图片资源的边距
        if (typedArray.hasValue(R.styleable.MultiStatusView_errorDrawablePadding)) {
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) mErrorTextView.getLayoutParams();
            marginLayoutParams.topMargin = (int) typedArray.getDimension(R.styleable.MultiStatusView_errorDrawablePadding, 0);
        }
        //设置错误文字和图片的重心
        if (typedArray.hasValue(R.styleable.MultiStatusView_errorGravity) || typedArray.hasValue(R.styleable.MultiStatusView_errorOffsetX) || typedArray.hasValue(R.styleable.MultiStatusView_errorOffsetY)) {
            setErrorViewGravity(typedArray.getInt(R.styleable.MultiStatusView_errorGravity, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL),
                    typedArray.getDimension(R.styleable.MultiStatusView_errorOffsetX, 0),
                    typedArray.getDimension(R.styleable.MultiStatusView_errorOffsetY, 0));
        }

        //设置所有文字和图片重心
        if (typedArray.hasValue(R.styleable.MultiStatusView_allGravity) || typedArray.hasValue(R.styleable.MultiStatusView_allOffsetX) || typedArray.hasValue(R.styleable.MultiStatusView_allOffsetY)) {
            // Runs after the per-state blocks, so these values override any emptyGravity,
            // loadingGravity or errorGravity settings on all three panels.
            int gravity = typedArray.getInt(R.styleable.MultiStatusView_allGravity, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            float offsetX = typedArray.getDimension(R.styleable.MultiStatusView_allOffsetX, 0);
            float offsetY = typedArray.getDimension(R.styleable.MultiStatusView_allOffsetY, 0);
            setEmptyViewGravity(gravity, offsetX, offsetY);
            setLoadingViewGravity(gravity, offsetX, offsetY);
            setErrorViewGravity(gravity, offsetX, offsetY);
        }

        // Releases the attribute array; no typedArray read may follow this line.
        typedArray.recycle();
    }

    /**
     * Being final, it cannot be overridden, so the constructors always run exactly this body.
     */
    public final void initView(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Inflating with attachToRoot true adds the layout's views as children of this frame; the
        // findViewById lookups below depend on that.
        LayoutInflater.from(context).inflate(R.layout.cui_multi_status_view, this, true);

        // These params only matter when the view is added to a parent without params of its own.
        // When inflated from XML, the parent assigns params built from the XML attributes,
        // replacing these.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // A cast throws ClassCastException if an id names a different view type; a missing id
        // leaves the field null.
        mEmptyTextView = (TextView) findViewById(R.id.empty_text_view);
        mEmptyImageView = (ImageView) findViewById(R.id.empty_image_view);
        mEmptyLayout = (LinearLayout) findViewById(R.id.empty_layout);

        mLoadingTextView = (TextView) findViewById(R.id.loading_text_view);
        mLoadingProgressBar = (ProgressBar) findViewById(R.id.loading_progress_bar);
        mLoadingLayout = (LinearLayout) findViewById(R.id.loading_layout);

        mErrorTextView = (TextView) findViewById(R.id.error_text_view);
        mErrorImageView = (ImageView) findViewById(R.id.error_image_view);
        mErrorLayout = (LinearLayout) findViewById(R.id.error_layout);

        // With the single-argument constructor attrs is null, so only the layout defaults and the
        // STATUS_EMPTY start apply.
        if (attrs != null) {
            setupAttributes(attrs);
        }

        // Runs last so that a status set from XML, or the STATUS_EMPTY default, decides which
        // panel is shown.
        updateVisibility();
    }

    /**
     * 更新View的显示隐藏状态
     * 1.空状态:显示空数据布局,隐藏加载中布局和错误布局
     * 2.加载中:显示加载中布局,隐藏空数据布局和错误布局
     * 3.错误状态:显示错误布局,隐藏空数据布局和加载中布局
     */
    public final void updateVisibility() {
        // The default branch does nothing, so an unrecognized status such as 3 keeps whatever
        // visibility the panels already had.
        switch (status) {
            case STATUS_EMPTY:
                mEmptyLayout.setVisibility(VISIBLE);
                mLoadingLayout.setVisibility(GONE);
                mErrorLayout.setVisibility(GONE);
                break;
            case STATUS_LOADING:
                mEmptyLayout.setVisibility(GONE);
                mLoadingLayout.setVisibility(VISIBLE);
                mErrorLayout.setVisibility(GONE);
                break;
            case STATUS_ERROR:
                mEmptyLayout.setVisibility(GONE);
                mLoadingLayout.setVisibility(GONE);
                mErrorLayout.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 动态修改view的重心
     *
     * @param linearLayout 布局
     * @param gravity      重力:此参考View的重心
     * @param offsetX      相对于重心X的偏量
     * @param offsetY      相对于重心Y的偏量
     */
    public final void applyGravity(LinearLayout linearLayout, int gravity, float offsetX, float offsetY) {
        // A fresh params object replaces whatever the panel had, including margins from the
        // inflated layout; WRAP_CONTENT lets the gravity position the panel inside this frame.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = gravity;

        // Each edge test requires all bits of the flag, because LEFT and RIGHT share an axis bit
        // with CENTER_HORIZONTAL. Offsets are truncated to whole pixels, e.g. 12.7 becomes 12.
        if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
            layoutParams.leftMargin = (int) offsetX;
        }
        if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
            layoutParams.rightMargin = (int) offsetX;
        }
        if ((gravity & Gravity.TOP) == Gravity.TOP) {
            layoutParams.topMargin = (int) offsetY;
        }
        if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
            layoutParams.bottomMargin = (int) offsetY;
        }

        // Worked case for the default gravity CENTER_HORIZONTAL|CENTER_VERTICAL (0x11) with
        // offsets 12 and 8: no edge test matches, this test matches and leftMargin becomes 12,
        // then the next block sets topMargin to 8. FrameLayout adds these margins to a centered
        // child's position, so the panel sits 12px right of and 8px below center; negative offsets
        // move it the other way.
        if ((gravity & Gravity.CENTER) == Gravity.CENTER || (gravity & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL) {
            if (offsetX > 0) {
                layoutParams.leftMargin = (int) offsetX;
            } else {
                layoutParams.leftMargin = (int) offsetX;
            }
        }

        if ((gravity & Gravity.CENTER) == Gravity.CENTER || (gravity & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL) {
            if (offsetY > 0) {
                layoutParams.topMargin = (int) offsetY;
            } else {
                layoutParams.topMargin = (int) offsetY;
            }
        }

        // setLayoutParams requests a new layout, so the panel can be moved at any time after
        // initView.
        linearLayout.setLayoutParams(layoutParams);
    }

    public int getStatus() {
        // Returns the last stored value, even one that updateVisibility ignored.
        return status;
    }

    /**
     * 设置空数据的图片
     *
     * @param resId 资源ID
     */
    public void setEmptyImage(@DrawableRes int resId) {
        // ContextCompat.getDrawable resolves through the context's theme and throws
        // Resources.NotFoundException for an unknown id.
        setEmptyImage(ContextCompat.getDrawable(getContext(), resId));
    }

    /**
     * 设置空数据的图片
     *
     * @param drawable 图片资源
     */
    public void setEmptyImage(Drawable drawable) {
        // A null drawable clears the image.
        mEmptyImageView.setImageDrawable(drawable);
    }

    /**
     * 设置空数据的提示文字
     *
     * @param resId 文字资源ID
     */
    public void setEmptyText(@StringRes int resId) {
        // getText keeps any styling in the string resource and throws Resources.NotFoundException
        // for an unknown id.
        setEmptyText(getContext().getText(resId));
    }

    /**
     * 设置空数据的提示文字
     *
     * @param emptyText 文字
     */
    public void setEmptyText(CharSequence emptyText) {
        // Changes text only; whether the empty panel is visible still depends on status.
        mEmptyTextView.setText(emptyText);
    }

    /**
     * 设置空数据页面的重心
     *
     * @param gravity 重力:此参考View的重心
     * @param offsetX 相对于重心X的偏量
     * @param offsetY 相对于重心Y的偏量
     */
    public void setEmptyViewGravity(int gravity, float offsetX, float offsetY) {
        // Moves the empty panel only; which panel shows is unchanged.
        applyGravity(mEmptyLayout, gravity, offsetX, offsetY);
    }

    /**
     * 设置错误数据的图片
     *
     * @param resId 图片资源ID
     */
    public void setErrorImage(@DrawableRes int resId) {
        // Same lookup and failure as setEmptyImage(int): an unknown id throws before the image
        // changes.
        setErrorImage(ContextCompat.getDrawable(getContext(), resId));
    }

    /**
     * 设置错误数据的图片
     *
     * @param drawable 图片资源
     */
    public void setErrorImage(Drawable drawable) {
        mErrorImageView.setImageDrawable(drawable);
    }

    /**
     * 设置错误数据的提示文字
     *
     * @param resId 文字资源ID
     */
    public void setErrorText(@StringRes int resId) {
        setErrorText(getContext().getText(resId));
    }

    /**
     * 设置错误数据的提示文字
     *
     * @param errorText 文字
     */
    public void setErrorText(CharSequence errorText) {
        // Changes text only, even while another panel is showing.
        mErrorTextView.setText(errorText);
    }

    /**
     * 设置加载出错页面的重心
     *
     * @param gravity 重力:此参考View的重心
     * @param offsetX 相对于重心X的偏量
     * @param offsetY 相对于重心Y的偏量
     */
    public void setErrorViewGravity(int gravity, float offsetX, float offsetY) {
        // Replaces the error panel's params; see applyGravity for how offsets map to margins.
        applyGravity(mErrorLayout, gravity, offsetX, offsetY);
    }

    /**
     * 设置加载中的动画
     *
     * @param drawable 不确定的动画
     */
    public void setLoadingIndeterminateDrawable(Drawable drawable) {
        // A non-null drawable also forces indeterminate mode. Null keeps the current drawable and
        // switches to determinate mode, so values from setLoadingProgress show.
        if (drawable != null) {
            mLoadingProgressBar.setIndeterminateDrawable(drawable);
            mLoadingProgressBar.setIndeterminate(true);
        } else {
            mLoadingProgressBar.setIndeterminate(false);
        }
    }

    /**
     * 设置加载中的进度
     *
     * @param progress 加载进度
     */
    public void setLoadingProgress(int progress) {
        // ProgressBar ignores progress while indeterminate and clamps it to its range, 0 to 100 by
        // default, so 150 is shown as 100.
        mLoadingProgressBar.setProgress(progress);
    }

    /**
     * 设置加载中的进度动画图片
     *
     * @param drawable 图片资源
     */
    public void setLoadingProgressDrawable(Drawable drawable) {
        // Mirror of setLoadingIndeterminateDrawable: non-null enters determinate mode, and null
        // returns to the indeterminate animation with the drawable already set.
        if (drawable != null) {
            mLoadingProgressBar.setProgressDrawable(drawable);
            mLoadingProgressBar.setIndeterminate(false);
        } else {
            mLoadingProgressBar.setIndeterminate(true);
        }
    }

    /**
     * 设置加载中的提示文字
     *
     * @param resId 文字资源
     */
    public void setLoadingText(@StringRes int resId) {
        // Resolves the string resource through this view's context, then delegates to the
        // CharSequence overload.
        setLoadingText(getContext().getText(resId));
    }

    /**
     * 设置加载中的提示文字
     *
     * @param loadingText 文字
     */
    public void setLoadingText(CharSequence loadingText) {
        // Changes text only; the loading panel appears only when status is STATUS_LOADING.
        mLoadingTextView.setText(loadingText);
    }

    /**
     * 设置加载中页面的重心
     *
     * @param gravity 重力:此参考View的重心
     * @param offsetX 相对于重心X的偏量
     * @param offsetY 相对于重心Y的偏量
     */
    public void setLoadingViewGravity(int gravity, float offsetX, float offsetY) {
        // Replaces the loading panel's params; see applyGravity for how offsets map to margins.
        applyGravity(mLoadingLayout, gravity, offsetX, offsetY);
    }

    /**
     * 设置当前显示的是那个布局
     *
     * @param status 布局状态
     */
    public void setStatus(int status) {
        // No range check: the value is stored even when updateVisibility does not recognize it,
        // and getStatus will return it.
        this.status = status;
        // Visibility follows the new status immediately, so callers need not call updateVisibility
        // themselves.
        updateVisibility();
    }
}

/*
 * Shows an error or empty state made of an image, a message and an optional button, with button
 * taps passed on to a registered callback. Every constructor calls initView, which reads the
 * background color from XML attributes, inflates the exception_view layout into this frame and
 * caches its child views. Callers then use one of the two refreshExceptionView overloads: the
 * two-argument form hides the button, while the three-argument form shows it and sets its label.
 * Clicks arrive in onClick, which fires the callback only when one has been set.
 */
package com.bi.baseui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bi.baseui.R;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ExceptionView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "ExceptionView";

    private static final int DEFAULT_MARGIN_TOP = 320;

    private RelativeLayout root;
    private TextView mExceptionText;
    private ImageView mExceptionImage;
    private TextView mExceptionButton;
    private RelativeLayout mRelativeLayout;

    private int marginTop;

    public ExceptionClickCallback onExceptionClickCallback;

    public ExceptionView(@NonNull Context context) {
        super(context);
        initView(context, null, 0);
    }

    public ExceptionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public ExceptionView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }
    /**
     * The refresh methods depend on this running first, because the cached child views are null
     * until the layout is inflated here. If exceptionBg is not set, the background falls back to
     * the opaque color 0xFF080808, and exceptionViewMarginTop falls back to DEFAULT_MARGIN_TOP
     * (320).
     */
    public final void initView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExceptionView, defStyleAttr, 0);
        marginTop = a.getInt(R.styleable.ExceptionView_exceptionViewMarginTop, DEFAULT_MARGIN_TOP);
        int color = a.getColor(R.styleable.ExceptionView_exceptionBg, 0xFF080808);
        // The TypedArray is recycled once both values have been read, so no attribute lookup may
        // come after this line.
        a.recycle();
        LayoutInflater.from(context).inflate(R.layout.exception_view, this);

        root = findViewById(R.id.root);
        mRelativeLayout = findViewById(R.id.exception_layout);
        mExceptionImage = findViewById(R.id.exception_image);
        mExceptionText = findViewById(R.id.exception_text);
        mExceptionButton = findViewById(R.id.exception_button);

        root.setBackgroundColor(color);

        mExceptionButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only a tap on the exception button is forwarded, and if no callback is registered the
        // tap is ignored.
        if (v.getId() == R.id.exception_button) {
            if (onExceptionClickCallback != null) {
                onExceptionClickCallback.onExceptionClick();
            }
        }
    }

    /**
     * Hiding the button means the callback cannot be reached by a tap until the three-argument
     * overload makes the button visible again.
     */
    public void refreshExceptionView(int defaultResId, String text) {
        mExceptionButton.setVisibility(GONE);
        mExceptionImage.setImageResource(defaultResId);
        mExceptionText.setText(text);
    }

    public void refreshExceptionView(int defaultResId, String text, String buttonText) {
        mExceptionButton.setVisibility(VISIBLE);
        mExceptionImage.setImageResource(defaultResId);
        mExceptionText.setText(text);
        mExceptionButton.setText(buttonText);
    }

    /**
     * Replaces any earlier callback, and passing null stops click forwarding because onClick
     * checks for null.
     */
    public void setOnExceptionClickCallback(ExceptionClickCallback cb) {
        onExceptionClickCallback = cb;
    }

    public interface ExceptionClickCallback {
        void onExceptionClick();
    }
}

/*
 * Shares the FontTextView styleable and the font_path lookup with FontEditText. The only
 * constructor takes an AttributeSet, resolves the path once, recycles the attributes and hands the
 * path to setFont.
 */
package com.bi.baseui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.bi.baseui.R;

import androidx.annotation.Nullable;

import app.util.permission.FontUtils;

/**
 * Text view that applies the typeface named by the font_path attribute.
 */
public class FontTextView extends AppCompatTextView {

    public FontTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FontTextView);
        final String fontPath = ta.getString(R.styleable.FontTextView_font_path);
        ta.recycle();
        setFont(fontPath);
    }

    /**
     * A null or empty path returns early and leaves the typeface unchanged, and so does a null
     * typeface from FontUtils, so only a loaded font replaces the current one.
     */
    public void setFont(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Typeface typeface = FontUtils.INSTANCE.loadTypeface(path);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }
}

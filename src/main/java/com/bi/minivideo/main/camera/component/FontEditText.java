package com.bi.minivideo.main.camera.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bi.minivideo.main.camera.edit.model.LocalEffectItem;
import com.yy.mobile.util.log.MLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A text of an effect ("FontText") shown over the video. Tapping it opens the text input; the
 * confirmed text is kept per effect key in sCustomText and sent to the effect. Its font can come
 * from a global (web) resource: a font file.
 */
public class FontEditText extends DynamicBaseComponent {
    private static final String TAG = "FontEditText";

    /** Texts the user typed, by effect key; kept while the same effect is edited again. */
    public static final Map<String, String> sCustomText = new HashMap<>();

    private TextView textView;
    private String hint;
    private Pattern inputRegex;
    private LocalEffectItem curEffectItem;

    public FontEditText(Context context) {
        super(context);
    }

    @Override
    public void initView(Context context) {
        super.initView(context);
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ((LayoutParams) textView.getLayoutParams()).addRule(CENTER_IN_PARENT);
        textView.setOnClickListener(v -> openInput());
    }

    /** Where the component goes in the preview's parent: centred, as wide as its text. */
    public ViewGroup.LayoutParams getAddLayoutParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    public void setCurEffectItem(LocalEffectItem curEffectItem) {
        this.curEffectItem = curEffectItem;
    }

    public void setHint(String hint) {
        this.hint = hint;
        textView.setHint(hint);
    }

    /** Only input matching the pattern is kept; a null, empty or bad pattern keeps everything. */
    public void setInputRegex(String regex) {
        inputRegex = null;
        if (!TextUtils.isEmpty(regex)) {
            try {
                inputRegex = Pattern.compile(regex);
            } catch (RuntimeException e) {
                MLog.warn(TAG, "bad input regex %s", regex);
            }
        }
    }

    /** The start text: the text typed earlier for this effect key, if any, else value. */
    public void setValue(String value) {
        String custom = effectKey != null ? sCustomText.get(effectKey) : null;
        applyText(custom != null ? custom : value, false);
    }

    public String getText() {
        return textView.getText().toString();
    }

    /**
     * Follows the finger on the video (a MotionEvent action): while it is down or moving the text
     * takes no taps, so drawing over it does not open the input; once it is lifted taps work again.
     */
    public void updateTouchState(int behavior) {
        boolean enabled = behavior != MotionEvent.ACTION_DOWN && behavior != MotionEvent.ACTION_MOVE;
        textView.setClickable(enabled);
        textView.setEnabled(enabled);
    }

    private void openInput() {
        if (mOnConfigCallback != null) {
            mOnConfigCallback.onComponentSelected(true, false, this, true);
        }
        InputTextDialog dialog = new InputTextDialog(getContext());
        dialog.setText(getText());
        dialog.setHint(hint != null ? hint : "");
        dialog.setInputRegex(inputRegex);
        dialog.setListener(new InputTextDialog.InputTextDialogListener() {
            @Override
            public void onConfirm(String text) {
                applyText(text, true);
            }

            @Override
            public void onImeHidden() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onTextChanged(String text) {
            }
        });
        dialog.show();
    }

    private void applyText(String text, boolean fromUser) {
        text = text != null ? text : "";
        textView.setText(text);
        if (fromUser && effectKey != null) {
            sCustomText.put(effectKey, text);
        }
        if (mOnConfigCallback != null) {
            mOnConfigCallback.onTextChanged(text);
            if (effectKeys != null && !effectKeys.isEmpty()) {
                HashMap<String, Object> params = new HashMap<>();
                for (String key : effectKeys) {
                    params.put(key.trim(), text);
                }
                mOnConfigCallback.onSendConfig(params);
            }
        }
    }

    /** A font file from the web resources becomes the text's typeface. */
    @Override
    public void updateGlobalResource(LocalEffectItem localEffectItem, Object extData) {
        if (extData instanceof File && ((File) extData).isFile()) {
            try {
                textView.setTypeface(Typeface.createFromFile((File) extData));
            } catch (RuntimeException e) {
                MLog.warn(TAG, "cannot load font %s", extData);
            }
        }
    }

    @Override
    public void recycle() {
        super.recycle();
        curEffectItem = null;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}

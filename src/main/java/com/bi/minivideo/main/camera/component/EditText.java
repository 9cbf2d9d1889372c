/*
 * A text-entry component: tapping the image shows or hides an input field over a backdrop, and the
 * tap that hides it sends the trimmed text. The text goes out as a JSON event and also through the
 * config callback. That call is onTextChanged when the first effect key starts with "SODA";
 * otherwise it is a map from every effect key to the text converted by the matching value type.
 */
package com.bi.minivideo.main.camera.component;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.naming.StringUtil2;
import app.gson.GsonUtil;

import com.bi.minivideo.main.R;
import com.yy.mobile.image.SodaCircleImageView;
import com.yy.mobile.util.DontProguardClass;
import com.yy.mobile.util.ResolutionUtils;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.valid.BlankUtil;

import java.util.HashMap;

public class EditText extends DynamicBaseComponent {
    private static final String TAG = "LUA_EditText";
    private static final String EDITTEXT_EVENT = "";
    private View mBgView;
    private android.widget.EditText editText;

    public EditText(Context context) {
        super(context);
    }

    @Override
    public void initView(Context context) {
        super.initView(context);
        RelativeLayout.inflate(context, R.layout.lua_textview_layout, this);
        buttonImage = (SodaCircleImageView) findViewById(R.id.button_image);
        buttonTitle = (TextView) findViewById(R.id.button_title);
        mBgView = findViewById(R.id.slider_bg_view);
        editText = findViewById(R.id.edit_text);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        buttonImage.setOnClickListener(v -> onButtonClick(v));
    }

    private void onButtonClick(View v) {
        if (mOnConfigCallback != null) {
            boolean newChecked = !checked;
            checked = newChecked;
            mOnConfigCallback.onComponentSelected(newChecked, true, this, true);
            // keep the toggled state even if the callback changed it
            checked = newChecked;
        } else {
            checked = !checked;
        }
        // Typing alone sends nothing; the text is reported only when the field closes.
        if (!checked) {
            editText.setVisibility(GONE);
            mBgView.setVisibility(INVISIBLE);
            sendTextEvent(editText.getText().toString().trim());
        } else {
            editText.setVisibility(VISIBLE);
            mBgView.setVisibility(VISIBLE);

        }
    }

    public void setHint(String hint) {
        // A blank hint is ignored and the previous hint stays.
        if (!BlankUtil.isBlank(hint)) {
            editText.setHint(hint);
        }
    }

    public void setText(String text) {
        // Any text BlankUtil counts as blank becomes an empty string, so the field is cleared
        // rather than keeping whitespace.
        if (BlankUtil.isBlank(text)) {
            text = "";
        }

        editText.setText(text);
    }

    public void setDirection(int direction) {
        // Only direction 1 changes anything, and nothing here reverts it. The padding becomes 15dp
        // left and 38dp right, and the icon and title move to the right. The casts need each
        // view's parent to be a FrameLayout.
        if (direction == 1) {
            editText.setPadding((int) ResolutionUtils.convertDpToPixel(15, getContext()), 0, (int) ResolutionUtils.convertDpToPixel(38, getContext()), 0);
            FrameLayout.LayoutParams img_params = (FrameLayout.LayoutParams) buttonImage.getLayoutParams();
            img_params.gravity = Gravity.RIGHT;
            buttonImage.requestLayout();

            FrameLayout.LayoutParams txt_params = (FrameLayout.LayoutParams) buttonTitle.getLayoutParams();
            txt_params.gravity = Gravity.RIGHT;
            buttonTitle.requestLayout();
        }
    }

    public final void sendTextEvent(String text) {
        if (mOnEventCallback != null) {
            EditTextEvent event = new EditTextEvent();
            ComponentEvent component = new ComponentEvent();
            component.id = id;
            // The event name comes from EDITTEXT_EVENT, not "onClick" as in the button components.
            component.event = EDITTEXT_EVENT;
            component.value = text;
            event.event = 2999;
            event.component = component;
            String jsonEvent = GsonUtil.toJson(event);
            mOnEventCallback.onEventJson(jsonEvent);
            MLog.info(TAG, "jsonEvent ：" + jsonEvent);
        }
        if (mOnConfigCallback != null) {
            HashMap<String, Object> params = new HashMap<>();

            // Only the first key decides, compared case-sensitively and untrimmed. The SODA path
            // returns early, so no map is sent and the other keys are ignored. effectKeys must
            // hold at least one entry.
            if (effectKeys.get(0).startsWith("SODA")) {
                mOnConfigCallback.onTextChanged(text);
                return;
            }

            for (int i = 0; i < effectKeys.size(); i++) {
                // Every key gets the same value, converted by the type at its index (keys past the
                // last type take the last type). An unknown type adds no entry for that key, but
                // the map is still sent, even when empty.
                String type = valueTypes.get(Math.min(i, valueTypes.size() - 1));
                // Example: keys "a, b ,c", types "int,string", text "hi". Key "a" gets
                // StringUtil2.parseInt("hi"), "b" gets "hi", and "c" takes the last type and also
                // gets "hi". Type names are not trimmed, so types "int, string" would leave b and
                // c out.
                if ("float".equals(type)) {
                    float value;
                    value = StringUtil2.parseFloat(text);
                    String key = effectKeys.get(i).trim();
                    params.put(key, value);
                } else if ("int".equals(type)) {
                    int value;
                    value = StringUtil2.parseInt(text);
                    String key = effectKeys.get(i).trim();
                    params.put(key, value);
                } else if ("string".equals(type)) {
                    String key = effectKeys.get(i).trim();
                    params.put(key, text);
                }
            }

            mOnConfigCallback.onSendConfig(params);
        }
    }

    @DontProguardClass
    public static class ComponentEvent {
        public String event;
        /**
         * Unlike ColorSlider's float value, value here carries the text as a String.
         */
        public String value;
        public int id;
    }

    @DontProguardClass
    public static class EditTextEvent {
        public int event;
        public ComponentEvent component;
    }


}

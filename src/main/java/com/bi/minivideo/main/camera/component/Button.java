/*
 * A tappable image component: a tap on the image runs the optional click listener, then reports
 * the click as a JSON event and as a one-entry config map. The layout is inflated in initView,
 * which the base constructor calls, so the views exist as soon as construction returns.
 */
package com.bi.minivideo.main.camera.component;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import app.gson.GsonUtil;

import com.bi.minivideo.main.R;
import com.yy.mobile.util.DontProguardClass;
import com.yy.mobile.util.log.MLog;

import java.util.HashMap;

public class Button extends DynamicBaseComponent {
    private static final String TAG = "Button";

    public Button(Context context) {
        super(context);
    }

    @Override
    public void initView(Context context) {
        super.initView(context);
        RelativeLayout.inflate(context, R.layout.lua_button_layout, this);
        buttonImage = findViewById(R.id.button_image);
        buttonTitle = findViewById(R.id.button_title);
        // Only the image takes taps; the title does not.
        buttonImage.setOnClickListener(v -> handleClick(v));
    }

    private void handleClick(View v) {
        if (mOnButtonClickListener != null) {
            mOnButtonClickListener.onClick();
        }
        sendClickEvent();
    }

    /**
     * The two callbacks are independent, so either, both or neither may fire. The config map holds
     * just the first effect key, trimmed, with an empty value, and is not sent when there is no
     * key.
     */
    public final void sendClickEvent() {
        if (mOnEventCallback != null) {
            ButtonEvent event = new ButtonEvent();
            ComponentEvent component = new ComponentEvent();
            component.id = id;
            component.event = "onClick";
            event.event = 2999;
            event.component = component;
            String jsonEvent = GsonUtil.toJson(event);
            mOnEventCallback.onEventJson(jsonEvent);
            MLog.info(TAG, "jsonEvent ：" + jsonEvent);

        }
        if (mOnConfigCallback != null) {
            HashMap<String, Object> params = new HashMap<>();
            if (effectKeys.size() > 0) {
                String key = effectKeys.get(0).trim();
                params.put(key, "");
                mOnConfigCallback.onSendConfig(params);
            }
        }
    }

    @DontProguardClass
    public static class ComponentEvent {
        public String event;
        public String value;
        public int id;
    }

    @DontProguardClass
    public static class ButtonEvent {
        public int event;
        public ComponentEvent component;
    }


}

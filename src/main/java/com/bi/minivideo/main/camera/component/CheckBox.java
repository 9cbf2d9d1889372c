/*
 * A two-state image toggle whose states map to the first entries of minValues and maxValues. A tap
 * flips checked and lets the config callback react. It then writes the max or min value through
 * setValue, which works out checked and the icon again from that value and, for the rate key,
 * forwards the speed. sendToggleEvent then reports the tap.
 */
package com.bi.minivideo.main.camera.component;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.gson.GsonUtil;

import com.bi.minivideo.main.R;
import com.yy.mobile.image.SodaCircleImageView;
import com.yy.mobile.util.DontProguardClass;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.MLog;

import java.util.HashMap;

public class CheckBox extends DynamicBaseComponent {
    private static final String TAG = "CheckBox";
    /**
     * Last value parsed by setValue, and the value both speed notifications carry. Its initializer
     * runs after the base constructor has already called initView.
     */
    private float postValue = 0;

    public CheckBox(Context context) {
        super(context);
    }

    @Override
    public void initView(Context context) {
        super.initView(context);
        RelativeLayout.inflate(context, R.layout.lua_button_layout, this);
        buttonImage = (SodaCircleImageView) findViewById(R.id.button_image);
        buttonTitle = (TextView) findViewById(R.id.button_title);

        buttonImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnConfigCallback != null) {
                    boolean newChecked = !checked;
                    checked = newChecked;
                    mOnConfigCallback.onComponentSelected(newChecked, false, CheckBox.this, true);
                    // keep the toggled state even if the callback changed it
                    checked = newChecked;
                } else {
                    checked = !checked;
                }
                // setValue decides checked again from the value, so if max and min parse equal,
                // say both "1", a tap that checks the box still ends unchecked with the normal
                // icon.
                if (checked) {
                    setValue(maxValues.get(0));
                } else {
                    setValue(minValues.get(0));
                }
                performToggle(CheckBox.this);
            }
        });
    }

    public static void performToggle(CheckBox me) {
        me.sendToggleEvent();
    }

    public void setValue(String value) {
        postValue = StringUtils.safeParseFloat(value);
        // Only an exact float match with the minimum counts as unchecked. Any other value,
        // including one outside min..max, checks the box and shows the highlight icon.
        if (postValue == StringUtils.safeParseFloat(minValues.get(0))) {
            checked = false;
            setIcon(normalIcon);
        } else {
            checked = true;
            setIcon(highlightIcon);
        }
        if (effectKeys.size() > 0) {
            String key = effectKeys.get(0);
            if (key.equals("SODA:Rate") && mOnConfigCallback != null) {
                mOnConfigCallback.onSpeedChanged(postValue);
            }
        }
    }

    public final void sendToggleEvent() {
        if (mOnEventCallback != null) {
            CheckBoxEvent event = new CheckBoxEvent();
            ComponentEvent component = new ComponentEvent();
            component.id = id;
            component.event = "onClick";
            event.event = 2999;
            event.component = component;
            String jsonEvent = GsonUtil.toJson(event);
            mOnEventCallback.onEventJson(jsonEvent);
            MLog.info(TAG, "jsonEvent ：" + jsonEvent);
        }
        // On a tap, setValue has already called onSpeedChanged for the rate key, so that key gets
        // the same speed twice and no config map. The key is compared untrimmed here but trimmed
        // for the map.
        if (mOnConfigCallback != null && effectKeys.size() > 0 && effectKeys.get(0).equals("SODA:Rate")) {
            mOnConfigCallback.onSpeedChanged(postValue);
        } else if (mOnConfigCallback != null) {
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
    public static class CheckBoxEvent {
        public int event;
        public ComponentEvent component;
    }


}

/*
 * A touch area that captures every touch, normalizes its position to [-1, 1] with y up and
 * forwards it two ways. dispatchTouch sends the event callback a JSON begin, move or end event
 * with the coordinates as "x,y" text, and gives the config callback the position, first remapped
 * per axis when exactly two effect keys are configured. buildEffectParams packs the inherited key,
 * min, max and type lists into ComponentInfo records once, and recycle drops them so they are
 * rebuilt from the current lists.
 */
package com.bi.minivideo.main.camera.component;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.bi.minivideo.main.R;
import com.yy.mobile.util.DontProguardClass;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.MLog;

import app.gson.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Touch area that reports normalized touch positions as events and maps them onto effect values.
 */
public class TouchView extends DynamicBaseComponent {
    private static final String TAG = "TouchView";

    public TouchView(Context context) {
        super(context);
    }

    @Override
    public void initView(Context context) {
        super.initView(context);
        inflate(context, R.layout.lua_touch_view_layout, this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // These values are not clamped here; dispatchTouch clamps them.
        float x = normalizeX(event.getX(), TouchView.this.getMeasuredWidth());
        float y = normalizeY(event.getY(), TouchView.this.getMeasuredHeight());
        dispatchTouch(x, y, event);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    // into [ -1,1]
    public final float normalizeX(float x, float width) {
        return 2 * x / width - 1;
    }

    // into [ -1,1]
    public final float normalizeY(float y, float height) {
        return 1 - 2 * y / height;
    }

    /**
     * For example, c 10, d 0 and t 0 give 1*0.5*10 + 0 = 5, the midpoint.
     */
    public final float lerp(float c, float d, float t) {
        // 对c，d的插值来进行两个不同范围的取值映射
        // t==-1时，返回d；t==1时，返回c
        return (float) ((t + 1) * 0.5 * (c - d) + d);
    }

    /**
     * Built on the first config dispatch and cleared by recycle.
     */
    private List<ComponentInfo> mEffectKeyParams = null;
    private static final int EFFECT_KEY_COUNT = 2;

    public final void buildEffectParams() {
        if (mEffectKeyParams != null) {
            return;
        }
        // The record's fields do not hold what their names say: defaultValue holds the trimmed
        // effect key, value holds the max, type holds the min and key holds the value type. Lists
        // shorter than effectKeys reuse their last entry, so each needs at least one entry.
        mEffectKeyParams = new ArrayList<>(effectKeys.size());
        for (int i = 0; i < effectKeys.size(); ++i) {
            ComponentInfo componentInfo = new ComponentInfo();
            componentInfo.defaultValue = effectKeys.get(i).trim();
            if (maxValues.size() > i) {
                componentInfo.value = maxValues.get(i);
            } else {
                componentInfo.value = maxValues.get(maxValues.size() - 1);
            }
            if (minValues.size() > i) {
                componentInfo.type = minValues.get(i);
            } else {
                componentInfo.type = minValues.get(minValues.size() - 1);
            }
            if (valueTypes.size() > i) {
                componentInfo.key = valueTypes.get(i);
            } else {
                componentInfo.key = valueTypes.get(valueTypes.size() - 1);
            }
            mEffectKeyParams.add(componentInfo);
        }
        // A count other than two is only logged, and dispatchTouch then skips both the remapping
        // and the map entries.
        if (mEffectKeyParams.size() != EFFECT_KEY_COUNT) {
            MLog.error(TAG, "EffectKey InValid! %s", effectKeys);
        }
    }

    /**
     * Because value holds the max and type holds the min, a fraction of -1 gives the min and 1
     * gives the max; for example, min 0, max 100 and fraction 0.5 give 75.
     */
    public final float mapToRange(ComponentInfo info, float fraction) {
        return lerp(StringUtils.safeParseFloat(info.value), StringUtils.safeParseFloat(info.type), fraction);
    }

    /**
     * Chooses the boxed type by the record's type name: "int" truncates, "String" gives the
     * float's text and any other name falls back to the float.
     */
    public final Object convertValue(ComponentInfo info, float value) {
        if (info.key.equals("int")) {
            return (int) value;
        } else if (info.key.equals("float")) {
            return value;
        } else if (info.key.equals("String")) {
            return String.valueOf(value);
        }
        return value;
    }

    public final void dispatchTouch(float x, float y, MotionEvent event) {
        // x compress to [-1,1]
        x = Math.max(Math.min(x, 1), -1);
        // y compress to [-1,1]
        y = Math.max(Math.min(y, 1), -1);
        if (mOnEventCallback != null) {
            ComponentEvent componentEvent = new ComponentEvent();
            componentEvent.id = id;
            // Actions other than move, down and up, such as cancel, leave the event name unset.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                componentEvent.event = "onTouchMove";
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                componentEvent.event = "onTouchBegan";
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                componentEvent.event = "onTouchEnd";
            }
            // The text is built from the clamped coordinates before any remapping, for example
            // "0.5,-0.25".
            componentEvent.value = x + "," + y;
            TouchViewEvent touchViewEvent = new TouchViewEvent();
            touchViewEvent.event = 2999;
            touchViewEvent.component = componentEvent;
            String jsonEvent = GsonUtil.toJson(touchViewEvent);
            mOnEventCallback.onEventJson(jsonEvent);
            MLog.info(TAG, "jsonEvent ：" + jsonEvent);
        }
        if (mOnConfigCallback != null) {
            buildEffectParams();
            if (mEffectKeyParams.size() == EFFECT_KEY_COUNT) {
                x = mapToRange(mEffectKeyParams.get(0), x);
                y = mapToRange(mEffectKeyParams.get(1), y);
            }
            MLog.debug(TAG, "configCallback onPosition : x = " + x + "y = " + y);
            // A first key starting with "SODA:" passes only the coordinates, with a null map.
            if (effectKeys.get(0).startsWith("SODA:")) {
                mOnConfigCallback.onTouch(event, null, x, y);
            } else {
                HashMap<String, Object> map = new HashMap<>();
                // With a count other than two the map stays empty, while the unmapped coordinates
                // are still passed.
                if (mEffectKeyParams.size() == EFFECT_KEY_COUNT) {
                    map.put(mEffectKeyParams.get(0).defaultValue, convertValue(mEffectKeyParams.get(0), x));
                    map.put(mEffectKeyParams.get(1).defaultValue, convertValue(mEffectKeyParams.get(1), y));
                }
                mOnConfigCallback.onTouch(event, map, x, y);
            }
        }
    }

    @Override
    public void recycle() {
        super.recycle();
        // Makes buildEffectParams rebuild from the lists on its next use.
        mEffectKeyParams = null;
    }

    @Override
    public void release() {
        super.release();
    }

    @DontProguardClass
    public static class TouchViewEvent {
        public int event;
        public ComponentEvent component;
    }

    @DontProguardClass
    public static class ComponentEvent {
        public int id;
        public String event;
        /**
         * Holds the "x,y" text, unlike the float value in Slider's event.
         */
        public String value;
    }
}

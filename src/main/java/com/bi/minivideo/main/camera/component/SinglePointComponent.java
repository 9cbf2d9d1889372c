/*
 * Turns an icon into an on/off switch for a full-size touch layer attached to a target view group.
 * Tapping flips checked, adds or removes the layer and swaps the icon. While the layer is
 * attached, it feeds positions into dispatchPosition, which posts an onTouch JSON event and turns
 * x and y into effect values through lerp. The one layer is created lazily and reused across
 * toggles. It is detached on setTarget, reset and recycle, and destroyed in onDestroy.
 */
package com.bi.minivideo.main.camera.component;

import android.content.Context;
import android.view.ViewGroup;

import com.bi.minivideo.main.R;
import com.yy.mobile.util.DontProguardClass;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.MLog;

import java.util.HashMap;

import app.gson.GsonUtil;

/**
 * An icon that, while checked, lays a single-point touch layer over the target view: the finger's
 * position (x and y in [-1, 1]) is sent to the script as a JSON event and, mapped onto the first
 * two effect keys' ranges, to the config callback.
 */
public class SinglePointComponent extends DynamicBaseComponent {
    private static final String TAG = "SinglePointComponent";

    private ViewGroup target;
    /**
     * Created the first time the layer is shown and reused afterwards; at any moment it may or may
     * not be attached to target.
     */
    private SinglePointTouchView touchView;

    public SinglePointComponent(Context context) {
        super(context);
    }

    @Override
    public void initView(Context context) {
        super.initView(context);
        inflate(context, R.layout.lua_button_layout, this);
        buttonImage = findViewById(R.id.button_image);
        buttonTitle = findViewById(R.id.button_title);
        buttonImage.setOnClickListener(v -> toggle());
    }

    /** The view the touch layer covers while the component is checked. */
    public void setTarget(ViewGroup target) {
        // Detaches the layer from the old target first, so it never stays on a view this component
        // no longer points at.
        hideTouchView();
        this.target = target;
    }

    private void toggle() {
        checked = !checked;
        if (mOnConfigCallback != null) {
            mOnConfigCallback.onComponentSelected(checked, true, this, true);
        }
        // checked drives both the layer and the icon, which keeps the two in step.
        if (checked) {
            showTouchView();
            setIcon(highlightIcon);
        } else {
            hideTouchView();
            setIcon(normalIcon);
        }
        if (mOnButtonClickListener != null) {
            mOnButtonClickListener.onClick();
        }
    }

    private void showTouchView() {
        // With no target the layer is not shown, but checked and the highlight icon still change.
        if (target == null) {
            MLog.warn(TAG, "no target for the touch layer");
            return;
        }
        if (touchView == null) {
            touchView = new SinglePointTouchView(getContext());
            touchView.setOnPositionCallback(this::dispatchPosition);
        }
        // The parent check stops a repeated show from adding the same view twice, which ViewGroup
        // rejects for a child that already has a parent.
        if (touchView.getParent() == null) {
            target.addView(touchView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void hideTouchView() {
        // Removes the layer from whatever parent holds it, not only target, and keeps the instance
        // for the next show.
        if (touchView != null && touchView.getParent() instanceof ViewGroup) {
            ((ViewGroup) touchView.getParent()).removeView(touchView);
        }
    }

    private float lerp(int index, float t) {
        // Clamps index to the last pair that both lists share. With only one min/max pair, y uses
        // x's range: index 1 gives min(1, 0) = 0.
        int last = Math.min(index, Math.min(maxValues.size(), minValues.size()) - 1);
        float max = StringUtils.safeParseFloat(maxValues.get(last).trim());
        float min = StringUtils.safeParseFloat(minValues.get(last).trim());
        // Maps t from [-1, 1] onto [min, max]. With min 0 and max 100, t = -1 gives 0, t = 0 gives
        // 50 and t = 1 gives 100.
        return (t + 1) * 0.5f * (max - min) + min;
    }

    public final void dispatchPosition(float x, float y) {
        if (mOnEventCallback != null) {
            ComponentEvent component = new ComponentEvent();
            component.id = id;
            component.event = "onTouch";
            component.x = x;
            component.y = y;
            PointEvent event = new PointEvent();
            event.event = 2999;
            event.component = component;
            // Posts {"event":2999,"component":{"id":...,"event":"onTouch","x":x,"y":y}} with the
            // raw position, before any mapping.
            mOnEventCallback.onEventJson(GsonUtil.toJson(event));
        }
        // The non-empty checks make sure lerp always has at least index 0 to read.
        if (mOnConfigCallback != null && effectKeys != null && maxValues != null && minValues != null
                && !maxValues.isEmpty() && !minValues.isEmpty()) {
            HashMap<String, Object> map = new HashMap<>();
            float[] values = {x, y};
            // At most two keys are written: x under the first key and y under the second; any
            // further keys get nothing.
            for (int i = 0; i < effectKeys.size() && i < 2; i++) {
                float value = lerp(i, values[i]);
                String type = valueTypes != null && !valueTypes.isEmpty()
                        ? valueTypes.get(Math.min(i, valueTypes.size() - 1)).trim() : "float";
                // An int type truncates toward zero, so 49.9 becomes 49; the casts box the result
                // as Integer or Float.
                map.put(effectKeys.get(i).trim(), "int".equals(type) ? (Object) (int) value : (Object) value);
            }
            mOnConfigCallback.onSendConfig(map);
        }
    }

    @Override
    public void reset() {
        super.reset();
        checked = false;
        hideTouchView();
    }

    @Override
    public void recycle() {
        super.recycle();
        // Detaches the layer so a reused component does not leave it over its old target.
        hideTouchView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideTouchView();
        // The layer's own onDestroy runs only after the layer has left the view tree; the instance
        // itself is kept.
        if (touchView != null) {
            touchView.onDestroy();
        }
    }

    @DontProguardClass
    public static class ComponentEvent {
        public int id;
        public String event;
        public float x;
        public float y;
    }

    @DontProguardClass
    public static class PointEvent {
        public int event;
        public ComponentEvent component;
    }
}

/*
 * A toggle button with a seek bar whose progress, treated as 0 to 100, is turned into effect
 * values. A tap flips the inherited checked flag, notifies the config callback and shows or hides
 * the bar and its background. Each progress change goes through forwardProgress into
 * dispatchProgress, which sends a JSON event to the event callback and gives the config callback
 * either a scale or rotation for special first keys or a map of per-key values scaled between the
 * inherited min and max strings. setValue runs the reverse mapping to place the bar, and reset and
 * recycle hide it.
 */
package com.bi.minivideo.main.camera.component;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bi.minivideo.main.R;
import com.yy.mobile.image.SodaCircleImageView;
import com.yy.mobile.util.DontProguardClass;
import com.yy.mobile.util.ResolutionUtils;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.MLog;

import app.gson.GsonUtil;

import java.util.HashMap;

/**
 * Button that toggles a seek bar; the progress is sent as an event and mapped onto the effect values.
 */
public class Slider extends DynamicBaseComponent {
    private static final String TAG = "Slider";
    public static final String SLIDER_EVENT = "onSlide";
    private SeekBar mSeekBar;
    private View mBgView;
    private int direction;

    public Slider(Context context) {
        super(context);
    }

    @Override
    public void initView(Context context) {
        super.initView(context);
        inflate(context, R.layout.lua_slider_layout, this);
        this.buttonImage = findViewById(R.id.button_image);
        buttonTitle = findViewById(R.id.button_title);
        mSeekBar = findViewById(R.id.normal_seekbar);
        mBgView = findViewById(R.id.slider_bg_view);

        buttonImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // checked is flipped before onComponentSelected so the callback sees the new
                // state, and the assignment after the call sets it back to that state if the
                // callback changed it.
                if (mOnConfigCallback != null) {
                    boolean isChecked = !checked;
                    checked = isChecked;
                    mOnConfigCallback.onComponentSelected(isChecked, true, Slider.this, true);
                    checked = isChecked;
                } else {
                    checked = !checked;
                }
                // The seek bar is removed from the layout, while the background only turns
                // invisible and keeps its space.
                if (!checked) {
                    mSeekBar.setVisibility(View.GONE);
                    mBgView.setVisibility(View.INVISIBLE);
                } else {
                    mSeekBar.setVisibility(View.VISIBLE);
                    mBgView.setVisibility(View.VISIBLE);
                }
                if (mOnButtonClickListener != null) {
                    mOnButtonClickListener.onClick();
                }
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so programmatic setProgress calls dispatch just like user
                // drags.
                forwardProgress(Slider.this, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Linear map from [0, maxProgress] onto [min, max] at index idx; for example, min "0.5", max
     * "2" and progress 50 of 100 give 50*1.5/100+0.5 = 1.25. idx must be a valid index into both
     * minValues and maxValues.
     */
    public final float mapProgress(int progress, int idx, int maxProgress) {
        return progress * (StringUtils.safeParseFloat(maxValues.get(idx))
                - StringUtils.safeParseFloat(minValues.get(idx))) / maxProgress
                + StringUtils.safeParseFloat(minValues.get(idx));
    }

    public final void dispatchProgress(int progress) {
        // 定制化传递事件
         if (mOnEventCallback != null) {
             ComponentEvent componentEvent = new ComponentEvent();
             componentEvent.id = id;
             componentEvent.event = SLIDER_EVENT;
             // The event carries the raw progress as a fraction, for example 37 becomes 0.37,
             // regardless of the min/max mapping.
             componentEvent.value = progress / 100.f;
             SliderEvent sliderEvent = new SliderEvent();
             sliderEvent.event = 2999;
             sliderEvent.component = componentEvent;
             String jsonEvent = GsonUtil.toJson(sliderEvent);
             mOnEventCallback.onEventJson(jsonEvent);
             MLog.info(TAG, "jsonEvent ：" + jsonEvent);
         }

        if (mOnConfigCallback != null && effectKeys != null) {
            HashMap<String, Object> map = new HashMap<>();
            if (effectKeys.size() > 0) {
                // Only the first key is checked: a scale or radian key sends a single value mapped
                // with index 0 and returns without sending any map.
                if (effectKeys.get(0).equals("SODA:Scale")) {
                    float realValue = mapProgress(progress, 0, 100);
                    mOnConfigCallback.onScale(realValue);
                    return;
                } else if (effectKeys.get(0).equals("SODA:Radian")) {
                    float realValue = mapProgress(progress, 0, 100);
                    // The rotation is truncated toward zero, so 44.9 becomes 44.
                    mOnConfigCallback.onRotate((int) realValue);
                    return;
                }
            }
            // Each key is mapped with its own min/max and type at index i; keys past the last
            // type take the last type.
            for (int i = 0; i < effectKeys.size(); ++i) {
                String type = valueTypes.get(Math.min(i, valueTypes.size() - 1));
                // Types other than "float" or "int" leave their key out of the map.
                if ("float".equals(type)) {
                    float realValue = mapProgress(progress, i, 100);
                    map.put(effectKeys.get(i).trim(), realValue);
                } else if ("int".equals(type)) {
                    // Truncated after mapping, so min 0, max 10 and progress 55 give 5.
                    int realValue = (int) mapProgress(progress, i, 100);
                    map.put(effectKeys.get(i).trim(), realValue);
                }
            }
            // The map is sent even when it is empty, for example when effectKeys has no entries.
            mOnConfigCallback.onSendConfig(map);
        }
    }

    public static SeekBar getSeekBar(Slider slider) {
        return slider.mSeekBar;
    }

    public static View getBgView(Slider slider) {
        return slider.mBgView;
    }

    /**
     * The seek bar listener calls this, so every progress change reaches dispatchProgress.
     */
    public static void forwardProgress(Slider slider, int progress) {
        slider.dispatchProgress(progress);
    }

    @Override
    public void reset() {
        super.reset();
        hideSeekBar();
    }

    @Override
    public void recycle() {
        super.recycle();
        hideSeekBar();
    }

    public void hideSeekBar() {

        // Clearing checked along with hiding the bar means the next tap shows it again.
        this.checked = false;

        this.mSeekBar.setVisibility(View.GONE);
        mBgView.setVisibility(View.INVISIBLE);
    }

    public void setDirection(int direction) {
        // Only direction 1 changes anything: the bar is mirrored by a 180 degree rotation with a
        // 25dp right margin, and the button and title move to the right edge.
        if (direction == 1) {
            FrameLayout.LayoutParams mSeekBarLayoutParams = (FrameLayout.LayoutParams) mSeekBar.getLayoutParams();
            mSeekBarLayoutParams.rightMargin = (int) ResolutionUtils.convertDpToPixel(25, getContext());
            mSeekBarLayoutParams.leftMargin = 0;
            mSeekBar.setRotation(180);

            FrameLayout.LayoutParams buttonImageLayoutParams = (FrameLayout.LayoutParams) buttonImage.getLayoutParams();
            buttonImageLayoutParams.gravity = Gravity.RIGHT;
            buttonImage.requestLayout();

            FrameLayout.LayoutParams buttonTitleLayoutParams = (FrameLayout.LayoutParams) buttonTitle.getLayoutParams();
            buttonTitleLayoutParams.gravity = Gravity.RIGHT;
            buttonTitle.requestLayout();
        }
    }

    /**
     * Inverse of mapProgress for index 0: min 0, max 2 and value "0.5" give percent 0.25 and
     * progress 25.
     */
    public void setValue(String valueString) {
        float range = StringUtils.safeParseFloat(maxValues.get(0)) - StringUtils.safeParseFloat(minValues.get(0));
        float percent = (StringUtils.safeParseFloat(valueString) - StringUtils.safeParseFloat(minValues.get(0))) / range;
        mSeekBar.setProgress((int) (percent * 100));
        // Dispatching the bar's actual progress means the sent value reflects any clamping done by
        // the SeekBar.
        dispatchProgress(mSeekBar.getProgress());
    }

    @DontProguardClass
    public static class SliderEvent {
        public int event;
        public ComponentEvent component;
    }

    @DontProguardClass
    public static class ComponentEvent {
        public int id;
        public String event;
        public float value;
    }

}

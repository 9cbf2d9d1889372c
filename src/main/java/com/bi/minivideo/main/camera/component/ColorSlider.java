/*
 * A color picker component: tapping the image shows or hides a seek bar and its backdrop. Every
 * progress change is reported both as a JSON slide event carrying progress / 100 and as an ARGB
 * color sent to onColor. getCurrentColor maps that fraction onto a red, yellow, green, cyan, blue,
 * magenta, red ramp through argb. setValue places a value from the min..max range on the bar, and
 * setDirection mirrors the layout.
 */
package com.bi.minivideo.main.camera.component;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.gson.GsonUtil;

import com.bi.minivideo.main.R;
import com.yy.mobile.image.SodaCircleImageView;
import com.yy.mobile.util.DontProguardClass;
import com.yy.mobile.util.ResolutionUtils;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.MLog;

public class ColorSlider extends DynamicBaseComponent {
    private static final String TAG = "ColorSlider";
    public static final String SLIDER_EVENT = "onSlide";
    /**
     * These view fields have no initializers, so the values initView assigns during the base
     * constructor survive. Adding an initializer, even "= null", would overwrite them afterwards.
     */
    private SeekBar mSeekBar;
    private View mBgView;
    private int direction;

    public ColorSlider(Context context) {
        super(context);
    }

    @Override
    public void initView(Context context) {
        super.initView(context);
        RelativeLayout.inflate(context, R.layout.lua_slider_layout, this);
        buttonImage = (SodaCircleImageView) findViewById(R.id.button_image);
        buttonTitle = (TextView) findViewById(R.id.button_title);
        mSeekBar = findViewById(R.id.normal_seekbar);

        mSeekBar.setProgressDrawable(getResources().getDrawable(com.bi.baseui.R.drawable.edit_color_picker));
        mSeekBar.setThumb(getResources().getDrawable(com.bi.baseui.R.drawable.color_seekbar_thumb));
        mBgView = findViewById(R.id.slider_bg_view);

        buttonImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnConfigCallback != null) {
                    boolean newChecked = !checked;
                    checked = newChecked;
                    mOnConfigCallback.onComponentSelected(newChecked, true, ColorSlider.this, true);
                    // keep the toggled state even if the callback changed it
                    checked = newChecked;
                } else {
                    checked = !checked;
                }

                // The bar is GONE and drops out of layout, while the backdrop is only INVISIBLE
                // and keeps its space.
                if (!checked) {
                    mSeekBar.setVisibility(View.GONE);
                    mBgView.setVisibility(View.INVISIBLE);
                } else {
                    mSeekBar.setVisibility(View.VISIBLE);
                    mBgView.setVisibility(View.VISIBLE);
                }
            }
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so progress set from code also sends events.
                applySliderProgress(ColorSlider.this, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public static SeekBar getSeekBar(ColorSlider colorSlider) {
        return colorSlider.mSeekBar;
    }

    public static View getBgView(ColorSlider colorSlider) {
        return colorSlider.mBgView;
    }

    public static void applySliderProgress(ColorSlider colorSlider, int progress) {
        colorSlider.sendSliderEvent(progress);
    }

    public void setValue(String value) {
        // percent = (value - min) / (max - min), truncated to a progress of 0..100. For min "0",
        // max "2" and value "0.5" that gives 0.25 and progress 25. If max equals min, the float
        // division yields NaN or infinity instead of throwing, and the int cast turns those into 0
        // or an extreme int that setProgress clamps.
        float valueFix = StringUtils.safeParseFloat(maxValues.get(0)) - StringUtils.safeParseFloat(minValues.get(0));
        float percent = (StringUtils.safeParseFloat(value) - StringUtils.safeParseFloat(minValues.get(0))) / valueFix;
        mSeekBar.setProgress((int) (percent * 100));
        // When setProgress changes the progress, the listener has already sent an event, so this
        // can send the same progress twice. It reads back the clamped progress rather than the
        // computed one.
        sendSliderEvent(mSeekBar.getProgress());
    }

    public final void sendSliderEvent(int progress) {
        if (mOnEventCallback != null) {
            SliderEvent event = new SliderEvent();
            ComponentEvent component = new ComponentEvent();
            component.id = id;
            component.event = SLIDER_EVENT;
            component.value = progress / 100f;
            event.event = 2999;
            event.component = component;
            String jsonEvent = GsonUtil.toJson(event);
            mOnEventCallback.onEventJson(jsonEvent);
            MLog.info(TAG, "jsonEvent ：" + jsonEvent);
        }
        // effectKeys is only checked for null here; its entries are not read.
        if (mOnConfigCallback != null && effectKeys != null) {
            int color = getCurrentColor(progress / 100f);
            mOnConfigCallback.onColor(color);
        }
    }

    /**
     * The fraction is split into six sixths. In each sixth one channel ramps linearly while the
     * others stay at 0 or 1: red to yellow, yellow to green, green to cyan, cyan to blue, blue to
     * magenta, magenta to red. Exactly 0 gives transparent white, and a value above 1 matches no
     * branch and returns 0. Example: 0.25 falls in the second sixth, where red = (0.1666 - 0.0834)
     * / 0.1666 ≈ 0.4994, so the result is argb(1, 0.4994, 1, 0) = 0xFF7FFF00.
     */
    public int getCurrentColor(float value) {
        float currentColorPos = value;
        if (currentColorPos == 0) {
            return 0x00ffffff;
        }

        int currentColor = 0x00000000;
        if (currentColorPos < 0.3333f) {
            if (currentColorPos <= 0.1666f) {
                float beChangeColorValue = currentColorPos / 0.1666f;
                float nochangeColorValue = 1.0f;
                currentColor = argb(nochangeColorValue, nochangeColorValue, beChangeColorValue, 0);
            } else {
                float beChangeColorValue = (0.1666f - Math.abs(currentColorPos - 0.1666f)) / 0.1666f;
                float nochangeColorValue = 1.0f;
                currentColor = argb(nochangeColorValue, beChangeColorValue, nochangeColorValue, 0);
            }
        } else if (currentColorPos >= 0.3333f && currentColorPos <= 0.6666f) {
            currentColorPos = currentColorPos - 0.3333f;
            float nochangeColorValue = 0.0f;
            float fullValue = 1.0f;
            if (currentColorPos <= 0.1666f) {
                float beChangeColorValue = currentColorPos / 0.1666f;
                currentColor = argb(fullValue, nochangeColorValue, fullValue, beChangeColorValue);
            } else {
                float beChangeColorValue = (0.1666f - Math.abs(currentColorPos - 0.1666f)) / 0.1666f;
                currentColor = argb(fullValue, nochangeColorValue, beChangeColorValue, fullValue);
            }
        } else if (currentColorPos > 0.6666f && currentColorPos <= 1.0f) {
            currentColorPos = currentColorPos - 0.6666f;
            float nochangeColorValue = 0.0f;
            float fullValue = 1.0f;
            if (currentColorPos <= 0.1666f) {
                float beChangeColorValue = currentColorPos / 0.1666f;
                currentColor = argb(fullValue, beChangeColorValue, nochangeColorValue, fullValue);
            } else {
                float beChangeColorValue = (0.1666f - Math.abs(currentColorPos - 0.1666f)) / 0.1666f;
                currentColor = argb(fullValue, fullValue, 0, beChangeColorValue);
            }
        }
        return currentColor;
    }

    /**
     * Each channel in 0..1 is scaled to 0..255 and rounded half up, then packed as alpha << 24 |
     * red << 16 | green << 8 | blue, the Android color int layout; argb(1, 1, 0, 0) is 0xFFFF0000.
     * Nothing clamps the inputs, so they must stay within 0..1 or their bits spill into other
     * channels.
     */
    public int argb(float alpha, float red, float green, float blue) {
        return (int) (alpha * 255.0f + 0.5f) << 24 | (int) (red * 255.0f + 0.5f) << 16 | (int) (green * 255.0f + 0.5f) << 8 | (int) (blue * 255.0f + 0.5f);
    }

    /**
     * Clearing checked means the next tap on the image shows the bar again.
     */
    public void hideSeekBar() {
        mSeekBar.setVisibility(View.GONE);
        checked = false;
        mBgView.setVisibility(INVISIBLE);
    }

    @Override
    public void reset() {
        super.reset();
        hideSeekBar();
    }

    /**
     * Only direction 1 changes anything, and nothing here reverts it. The bar is rotated 180
     * degrees with a 25dp right margin, and the icon and title move to the right. The casts need
     * each view's parent to be a FrameLayout.
     */
    public void setDirection(int direction) {
        if (direction == 1) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mSeekBar.getLayoutParams();
            params.rightMargin = (int) ResolutionUtils.convertDpToPixel(25, getContext());
            params.leftMargin = 0;
            mSeekBar.setRotation(180);

            FrameLayout.LayoutParams img_params = (FrameLayout.LayoutParams) buttonImage.getLayoutParams();
            img_params.gravity = Gravity.RIGHT;
            buttonImage.requestLayout();

            FrameLayout.LayoutParams txt_params = (FrameLayout.LayoutParams) buttonTitle.getLayoutParams();
            txt_params.gravity = Gravity.RIGHT;
            buttonTitle.requestLayout();
        }
    }

    @DontProguardClass
    public static class ComponentEvent {
        public String event;
        public int id;
        public float value;
    }

    @DontProguardClass
    public static class SliderEvent {
        public int event;
        public ComponentEvent component;
    }
}

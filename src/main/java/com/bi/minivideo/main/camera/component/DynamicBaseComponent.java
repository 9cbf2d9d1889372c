/*
 * Base view for config-driven controls, holding their shared state (id, icon URLs, enable and
 * checked flags, comma-split value lists) and the three callbacks they report through. The
 * constructor calls initView, where subclasses inflate their layout and assign buttonImage and
 * buttonTitle. User actions then go out as JSON through OnEventCallback and as typed calls through
 * OnConfigCallback. recycle clears the per-use configuration so a view can be configured again.
 */
package com.bi.minivideo.main.camera.component;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.glide.ImageLoader2;

import com.bi.minivideo.main.camera.edit.model.LocalEffectItem;
import com.yy.mobile.image.SodaCircleImageView;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.valid.BlankUtil;

import androidx.annotation.Nullable;

import web.globalres.GlobalResourceProvider;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class DynamicBaseComponent extends RelativeLayout implements GlobalResourceProvider{
    private static final String TAG = "DynamicBaseComponent";
    /**
     * Stays null unless a subclass's initView assigns it, which is why the methods here check it.
     */
    @Nullable
    public SodaCircleImageView buttonImage;
    @Nullable
    public TextView buttonTitle;
    public OnButtonClickListener mOnButtonClickListener;
    public OnEventCallback mOnEventCallback;
    public OnConfigCallback mOnConfigCallback;
    public int id = 0;
    public String effectKey;
    public String disableIcon;
    public String highlightIcon;
    public String normalIcon;
    /**
     * setEnable treats 0 as disabled and anything else as enabled, but the icon setters test for
     * exactly 1 or 0. So with enable 2, setNormalIconUrl never shows the normal icon.
     */
    public int enable = 1;
    public boolean checked = false;
    /**
     * Parallel lists filled by splitting comma-separated strings. Subclasses read index 0 or walk
     * them by position.
     */
    public List<String> maxValues;
    public List<String> minValues;
    public List<String> effectKeys;
    public List<String> valueTypes;
    public String componentType;
    public String globalResourceKey;
    public String rootPath;


    public DynamicBaseComponent(Context context) {
        super(context);
        // initView runs before any subclass field initializer, so subclass fields assigned there
        // must have none.
        initView(context);
    }

    public void initView(Context context) {

    }

    public void release() {

    }

    public void onDestroy() {

    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    public void setNormalIconUrl(String normalIcon) {
        this.normalIcon = normalIcon;
        // The icon only changes when the URL matches the current state, so the URL setters and
        // setEnable may be called in either order.
        if (enable == 1) {
            setIcon(normalIcon);
        }
    }

    public void setHighlightIconUrl(String highlightIcon) {
        this.highlightIcon = highlightIcon;
    }

    public void setDisableIconUrl(String disableIcon) {
        this.disableIcon = disableIcon;
        if (enable == 0) {
            setIcon(disableIcon);
        }
    }

    /**
     * Disabling clears both enabled and clickable on the image so taps no longer reach its
     * listener. A blank URL for the new state leaves the old icon shown, since setIcon ignores it.
     */
    public void setEnable(int enable) {
        this.enable = enable;
        if (enable == 0) {
            ImageView buttonImage = this.buttonImage;
            if (buttonImage != null) {
                buttonImage.setEnabled(false);
                this.buttonImage.setClickable(false);

            }
            setIcon(disableIcon);
        } else {
            ImageView buttonImage = this.buttonImage;
            if (buttonImage != null) {
                buttonImage.setEnabled(true);
                this.buttonImage.setClickable(true);

            }

            setIcon(normalIcon);
        }

    }

    public void reset() {

    }

    /**
     * Title, icons, id, rootPath and the button click listener are kept. The value lists must be
     * set again before a subclass reads them.
     */
    public void recycle() {
        // Callbacks are dropped, so a recycled view reports nothing until new ones are set.
        mOnConfigCallback = null;
        mOnEventCallback = null;
        maxValues = null;
        minValues = null;
        valueTypes = null;
        effectKeys = null;
        componentType = null;
        enable = 1;
        checked = false;
        MLog.info(TAG, "recycle Component!%s", this);
    }

    public void setIcon(String iconUrl) {
        if (BlankUtil.isBlank(iconUrl)) {
            return;
        }
        if (buttonImage != null) {
            ImageLoader2.load(iconUrl, buttonImage);
        }
    }

    public void setDrawableResource(int res) {
        if (buttonImage != null) {
            buttonImage.setImageResource(res);
        }
    }

    public void setTitle(String title) {
        if (buttonTitle == null) {
            return;
        }
        // An empty title hides the label instead of showing blank text.
        if (FP.empty(title)) {
            MLog.warn(TAG, "setTitle title is empty!");
            buttonTitle.setVisibility(GONE);
            return;
        }
        buttonTitle.setText(title);
        buttonTitle.setVisibility(VISIBLE);
    }

    public void setValueType(String valueType) {
        // String.split keeps no trailing empty pieces and entries are not trimmed, so "int,
        // float," becomes ["int", " float"]. The list has a fixed size, and a null argument throws
        // NullPointerException.
        valueTypes = Arrays.asList(valueType.split(","));
    }

    public void setChecked(int videoLenRadius) {
    }

    public void setEffectKey(String effectKey) {
        this.effectKey = effectKey;
        // The raw string is kept next to its split list. Subclasses trim entries themselves when
        // they build config maps.
        effectKeys = Arrays.asList(effectKey.split(","));
    }

    public void setMaxValues(String maxValue) {
        maxValues = Arrays.asList(maxValue.split(","));
    }

    public void setMinValues(String minValue) {
        minValues = Arrays.asList(minValue.split(","));
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        mOnButtonClickListener = onButtonClickListener;
    }

    public void setOnConfigCallback(OnConfigCallback onConfigCallback) {
        mOnConfigCallback = onConfigCallback;
    }

    public void setOnEventCallback(OnEventCallback onEventCallback) {
        mOnEventCallback = onEventCallback;
    }

    @Override
    public String getGlobalResourceKey() {
        return this.globalResourceKey;
    }

    @Override
    public void updateGlobalResource(LocalEffectItem localEffectItem, Object extData) {

    }

    public interface OnButtonClickListener {
        void onClick();
    }

    public interface OnEventCallback {
        void onEventJson(String jsonEvent);
    }

    public interface OnConfigCallback {
        void onSpeedChanged(float rate);

        void onScale(float scale);

        void onColor(int color);

        void onRotate(int rotation);

        void onTouch(MotionEvent event, HashMap<String, Object> dynamicConfig, float translateX, float translateY);

        void onTextChanged(String text);

        void onSendConfig(HashMap<String, Object> dynamicConfig);

        /**
         * Subclasses here pass the newly toggled checked state first and themselves third. They
         * set checked again after the call, so any change the callback makes to checked is lost.
         */
        void onComponentSelected(boolean isFirstUse, boolean startFromBegin, DynamicBaseComponent component, boolean show);

        void onShowGuide();

        void onChangeWebResourceFile();
    }

    public static class ComponentInfo {
        public String type;
        public String key;
        public String value;
        public String defaultValue;
    }

}

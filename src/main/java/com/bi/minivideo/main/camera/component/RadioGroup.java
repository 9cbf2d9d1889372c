/*
 * Shows an icon that opens or closes a horizontal row of round choice images, placed beside the
 * icon inside the icon's own frame. setSeleters builds one image per item. Tapping an image runs
 * select, which returns the old choice to its normal icon, highlights the new one, posts an
 * onSelect event carrying the index, and writes the item's value under the first effect key.
 * setDirection moves the icon, title and row to one edge. reset and recycle both close the row,
 * and only recycle also clears the selection.
 */
package com.bi.minivideo.main.camera.component;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.record.lua.uitemplate.LuaComponentType;
import com.yy.mobile.image.SodaCircleImageView;
import com.yy.mobile.util.DontProguardClass;
import com.yy.mobile.util.ResolutionUtils;
import com.yy.mobile.util.log.MLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.gson.GsonUtil;

/**
 * An icon that opens a row of choices (the template's items). Picking one highlights it, sends the
 * choice to the script as a JSON event and sets the component's effect key to the choice's value.
 */
public class RadioGroup extends DynamicBaseComponent {
    private static final String TAG = "RadioGroup";

    /**
     * Created in initView and added to the icon's parent, so setSeleters and setDirection must not
     * run before initView.
     */
    private LinearLayout choicesView;
    /**
     * Never null, because setSeleters replaces a null list with an empty one.
     */
    private List<LuaComponentType.Item> items = new ArrayList<>();
    /**
     * Kept index-aligned with items: position i holds the image for items.get(i).
     */
    private final List<SodaCircleImageView> itemViews = new ArrayList<>();
    /**
     * A value of -1 means nothing is selected; recycle sets it back to -1, but reset leaves it.
     */
    private int selectedIndex = -1;

    public RadioGroup(Context context) {
        super(context);
    }

    @Override
    public void initView(Context context) {
        super.initView(context);
        inflate(context, R.layout.lua_button_layout, this);
        buttonImage = findViewById(R.id.button_image);
        buttonTitle = findViewById(R.id.button_title);
        choicesView = new LinearLayout(context);
        choicesView.setOrientation(LinearLayout.HORIZONTAL);
        choicesView.setVisibility(View.GONE);
        // The row starts 45dp from the left, the same offset setDirection uses, so it opens beside
        // the icon instead of over it.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = (int) ResolutionUtils.convertDpToPixel(45, context);
        ((FrameLayout) buttonImage.getParent()).addView(choicesView, lp);
        buttonImage.setOnClickListener(v -> toggle());
    }

    /**
     * Each tap flips checked and shows or hides the row to match; the config callback is told
     * before the row's visibility changes.
     */
    private void toggle() {
        checked = !checked;
        if (mOnConfigCallback != null) {
            mOnConfigCallback.onComponentSelected(checked, true, this, true);
        }
        choicesView.setVisibility(checked ? View.VISIBLE : View.GONE);
        if (mOnButtonClickListener != null) {
            mOnButtonClickListener.onClick();
        }
    }

    /** The choices; their icons are paths relative to the root path. */
    public void setSeleters(List<LuaComponentType.Item> seleters) {
        // Rebuilds the row from scratch: the old images and their listeners are dropped, then one
        // 36dp image with 4dp side margins is made per item.
        items = seleters != null ? seleters : new ArrayList<>();
        choicesView.removeAllViews();
        itemViews.clear();
        int size = (int) ResolutionUtils.convertDpToPixel(36, getContext());
        int margin = (int) ResolutionUtils.convertDpToPixel(4, getContext());
        for (int i = 0; i < items.size(); i++) {
            SodaCircleImageView view = new SodaCircleImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            // Copied into a final local so each image's listener selects its own position.
            final int index = i;
            view.setOnClickListener(v -> select(index));
            choicesView.addView(view, lp);
            itemViews.add(view);
            // Each new image starts with its normal icon.
            showItemIcon(i, false);
        }
    }

    private String itemPath(String path) {
        // Null or empty paths, or a missing root, come back unchanged. Otherwise the root is
        // prefixed as plain text, so "/a/b/" and "icon.png" give "/a/b/icon.png", and the root
        // must end with its own separator.
        if (path == null || path.isEmpty() || rootPath == null) {
            return path;
        }
        return rootPath + path;
    }

    private void showItemIcon(int index, boolean selected) {
        LuaComponentType.Item item = items.get(index);
        // The highlight icon is used only when selected and present, otherwise the normal icon.
        // With no usable path, the image keeps whatever it showed.
        String icon = selected && item.highlightIcon != null ? item.highlightIcon : item.normalIcon;
        String path = itemPath(icon);
        if (path != null && !path.isEmpty()) {
            app.glide.ImageLoader2.load(path, itemViews.get(index));
        }
    }

    public final void select(int index) {
        // Out-of-range indexes are ignored and send nothing. Selecting the current index again
        // still resends both the event and the config.
        if (index < 0 || index >= items.size()) {
            return;
        }
        // The previous choice goes back to its normal icon first, so at most one image is
        // highlighted.
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            showItemIcon(selectedIndex, false);
        }
        selectedIndex = index;
        showItemIcon(index, true);
        LuaComponentType.Item item = items.get(index);
        if (mOnEventCallback != null) {
            RadioEvent event = new RadioEvent();
            ComponentEvent component = new ComponentEvent();
            component.id = id;
            component.event = "onSelect";
            // The script receives the position, not the item's value.
            component.value = index;
            event.event = 2999;
            event.component = component;
            // Produces {"event":2999,"component":{"id":...,"event":"onSelect","value":index}},
            // with the field names used as the keys.
            String jsonEvent = GsonUtil.toJson(event);
            mOnEventCallback.onEventJson(jsonEvent);
            MLog.info(TAG, "jsonEvent ：" + jsonEvent);
        }
        // Only the first effect key and the first value type are used.
        if (mOnConfigCallback != null && effectKeys != null && !effectKeys.isEmpty()) {
            HashMap<String, Object> params = new HashMap<>();
            String key = effectKeys.get(0).trim();
            String type = valueTypes != null && !valueTypes.isEmpty() ? valueTypes.get(0).trim() : "";
            // With no item value, the index is sent as text, so index 2 becomes "2".
            String value = item.value != null ? item.value : String.valueOf(index);
            // Type "int" parses the text as a float and then truncates, so "2.7" gives 2. Type
            // "float" sends the parsed float, and any other or missing type sends the text
            // unchanged.
            if ("int".equals(type)) {
                params.put(key, (int) com.yy.mobile.util.StringUtils.safeParseFloat(value));
            } else if ("float".equals(type)) {
                params.put(key, com.yy.mobile.util.StringUtils.safeParseFloat(value));
            } else {
                params.put(key, value);
            }
            mOnConfigCallback.onSendConfig(params);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** Direction 1 (the right-hand tools panel) opens the choices to the left of the icon. */
    public void setDirection(int direction) {
        // Changes the params the views already hold, so the row must already be attached, which
        // initView does; requestLayout then applies the changes.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) choicesView.getLayoutParams();
        FrameLayout.LayoutParams img = (FrameLayout.LayoutParams) buttonImage.getLayoutParams();
        FrameLayout.LayoutParams txt = (FrameLayout.LayoutParams) buttonTitle.getLayoutParams();
        int offset = (int) ResolutionUtils.convertDpToPixel(45, getContext());
        // Any direction other than 1 puts everything back on the left.
        if (direction == 1) {
            img.gravity = Gravity.RIGHT;
            txt.gravity = Gravity.RIGHT;
            lp.gravity = Gravity.RIGHT;
            lp.rightMargin = offset;
            lp.leftMargin = 0;
        } else {
            img.gravity = Gravity.LEFT;
            txt.gravity = Gravity.LEFT;
            lp.gravity = Gravity.LEFT;
            lp.leftMargin = offset;
            lp.rightMargin = 0;
        }
        requestLayout();
    }

    @Override
    public void reset() {
        super.reset();
        checked = false;
        // Closes the row but keeps the selected choice and its highlight.
        choicesView.setVisibility(View.GONE);
    }

    @Override
    public void recycle() {
        // The highlighted image is set back to normal before the index is cleared, because
        // afterwards nothing would record which image to reset.
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            showItemIcon(selectedIndex, false);
        }
        super.recycle();
        selectedIndex = -1;
        choicesView.setVisibility(View.GONE);
    }

    @DontProguardClass
    public static class ComponentEvent {
        /**
         * The JSON payload of one selection; the script reads these field names as keys.
         */
        public int id;
        public String event;
        public int value;
    }

    @DontProguardClass
    public static class RadioEvent {
        public int event;
        public ComponentEvent component;
    }
}

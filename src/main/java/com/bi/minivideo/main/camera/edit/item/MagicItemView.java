/*
 * Builds a 64dp tile in code: a 56dp center-cropped thumbnail, with a text layer of the same size
 * on top for the download state. setData loads the thumbnail and draws the state, setPayloadData
 * redraws only the state, and onRecycled clears both so the view can be reused. Touches go to
 * brickEventHandler when one is set, and the default FrameLayout handling runs as well.
 */
package com.bi.minivideo.main.camera.edit.item;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bi.minivideo.main.camera.edit.model.LocalEffectItem;

import app.glide.ImageLoader2;
import yang.brickfw.IBrickEventHandler;

/**
 * One effect ("magic" / brush) in the effect list: its thumbnail, a frame when selected, and its
 * download state (percent while downloading, a mark when it failed). A touch reports event 0
 * (prepare: make sure it is downloaded) on the first contact and event 2 (the MotionEvent and this
 * view) for every touch, to the list's handler.
 */
public class MagicItemView extends FrameLayout {

    public static final int EVENT_PREPARE = 0;
    public static final int EVENT_TOUCH = 2;

    /**
     * Set from outside the view; when it is null, touches get only the default handling.
     */
    public IBrickEventHandler brickEventHandler;

    private final ImageView thumbView;
    private final TextView stateView;
    private LocalEffectItem item;

    public MagicItemView(Context context) {
        super(context);
        int size = dp(56);
        setLayoutParams(new LayoutParams(dp(64), dp(64)));
        thumbView = new ImageView(context);
        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The thumbnail and the state text share the same 56dp centered square, so the text sits
        // over the image.
        addView(thumbView, new LayoutParams(size, size, Gravity.CENTER));
        stateView = new TextView(context);
        stateView.setTextColor(Color.WHITE);
        stateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        stateView.setGravity(Gravity.CENTER);
        addView(stateView, new LayoutParams(size, size, Gravity.CENTER));
        setClickable(true);
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public LocalEffectItem getData() {
        return item;
    }

    public void setData(LocalEffectItem item) {
        this.item = item;
        // With no thumbnail the image is cleared, so a reused view shows no old picture.
        if (item != null && item.info != null && !TextUtils.isEmpty(item.info.thumb)) {
            ImageLoader2.load(item.info.thumb, thumbView);
        } else {
            thumbView.setImageDrawable(null);
        }
        showState();
    }

    /** A partial update (e.g. download progress or selection): only the state is redrawn. */
    public void setPayloadData(LocalEffectItem item, Object payload) {
        // The payload is not read and the thumbnail is not reloaded.
        this.item = item;
        showState();
    }

    private void showState() {
        boolean selected = item != null && item.selected;
        // Selection also sets the view's selected state and adds a 2dp white frame with 4dp
        // corners as a foreground drawn over the thumbnail.
        setSelected(selected);
        if (selected) {
            GradientDrawable frame = new GradientDrawable();
            frame.setStroke(dp(2), Color.WHITE);
            frame.setCornerRadius(dp(4));
            setForeground(frame);
        } else {
            setForeground(null);
        }
        if (item == null) {
            stateView.setText("");
            return;
        }
        // Following LocalEffectItem's states, 2 shows the percent (45 gives "45%"), 6 shows "!",
        // and every other state clears the text.
        switch (item.state) {
            case 2:
                stateView.setText(item.downloadPercent + "%");
                break;
            case 6:
                stateView.setText("!");
                break;
            default:
                stateView.setText("");
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (brickEventHandler != null) {
            // Prepare is sent only on the first contact, and before that touch's own event, so the
            // handler sees it before it handles the gesture.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                brickEventHandler.handleBrickEvent(EVENT_PREPARE);
            }
            brickEventHandler.handleBrickEvent(EVENT_TOUCH, event, this);
        }
        // Because the view is clickable, the default handling consumes the down event, so the
        // later move and up events still arrive here.
        return super.onTouchEvent(event);
    }

    public void onRecycled() {
        // Clears the item and every visible state, so a recycled view shows nothing from its last
        // item.
        item = null;
        setSelected(false);
        setForeground(null);
        thumbView.setImageDrawable(null);
        stateView.setText("");
    }
}

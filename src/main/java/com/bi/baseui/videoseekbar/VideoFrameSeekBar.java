/*
 * A video scrubber that maps a progress value in 0..max to an x position across a fixed content
 * width derived from the screen width, and maps touch x back to progress. Touches on the container
 * go through updateProgress, which moves the thumb, can place and feed an external arc progress
 * view, and notifies the change listener; release is reported separately. Masks, bitmap masks and
 * the last-start marker use the same time-to-x scaling, so their positions depend on max having
 * been set first. Frame thumbnails and the break and beat point strips are handled by child views
 * inflated from the layout.
 */
package com.bi.baseui.videoseekbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.bi.baseui.R;
import com.bi.baseui.dialog.ArcProgressView;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.pref.CommonPref;

import app.glide.ImageLoader2;
import f.s.layout.ScreenUtils;
import app.util.permission.ToastUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class VideoFrameSeekBar extends FrameLayout {
    public static final String TAG = "VideoFrameSeekBar";
    private VideoFrameMask maskView;
    private VideoFrameView frameCanvas;
    private BreakPointView breakPoint, beatPoint;
    private View thumbView;
    @Nullable
    private View lastStartPointView;
    /**
     * thumbPadding is how far the thumb sticks out above and below the frame strip; contentPadding
     * is the space around the strip inside the bar's height.
     */
    private int thumbPadding, contentPadding;
    /**
     * width is the content width in px: getViewWidth() minus both hPadding. For example, with a
     * 1080px screen at density 3: 1080 - 90 - 60 = 930, height = 930/13 + 48 = 119 and thumbHeight
     * = 71 + 36 = 107.
     */
    private int width, height, thumbHeight;
    /**
     * The window location of this view, refreshed in onLayout. Its x is added when placing the arc
     * view and the last-start marker.
     */
    private int[] offset = new int[2];
    /**
     * scheduleStartPoint is the progress captured by showArcProgressView; the arc shows progress
     * minus this value.
     */
    private long max, progress, scheduleStartPoint;
    /**
     * hPadding is both the view padding and the shift between content x (0..width) and view x.
     */
    private int hPadding = dpToPx(10), vPadding = dpToPx(4);
    private ArcProgressView arcProgressView;
    private SeekBarChangeListener listener;
    private FrameSeekBarListener frameSeekBarListener;
    private boolean showArcProgress;
    private boolean canTouchSeekBar = true;

    public VideoFrameSeekBar(@NonNull Context context) {
        super(context);
        contentPadding = dpToPx(8);
        thumbPadding = dpToPx(6);
        initViews();
    }

    public VideoFrameSeekBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        contentPadding = dpToPx(8);
        thumbPadding = dpToPx(6);
        initViews();
    }

    /**
     * Sizes come from the screen width, not from the measured width, so all coordinate math
     * assumes the bar spans the screen less 30dp.
     */
    private int getViewWidth() {
        return ScreenUtils.INSTANCE.getScreenWidth() - dpToPx(30f);
    }

    public final int dpToPx(float dp) {
        return ScreenUtils.INSTANCE.dip2px(dp);
    }

    public boolean isCanTouchSeekBar() {
        return canTouchSeekBar;
    }

    public void setCanTouchSeekBar(boolean canTouchSeekBar) {
        this.canTouchSeekBar = canTouchSeekBar;
    }

    public final void initViews() {
        setPadding(hPadding, vPadding, hPadding, vPadding);
        width = getViewWidth() - hPadding * 2;
        height = width / 13 + contentPadding * 2;
        thumbHeight = width / 13 + thumbPadding * 2;
        View root = inflate(getContext(), R.layout.layout_frame_seek_bar, this);
        frameCanvas = root.findViewById(R.id.canvas);
        maskView = root.findViewById(R.id.mask);
        breakPoint = root.findViewById(R.id.breakpoint);
        beatPoint = root.findViewById(R.id.beatpoint);
        thumbView = root.findViewById(R.id.thumb);
        // The thumb starts 3dp wide and widens to 5dp while pressed.
        setThumbLayoutParams(dpToPx(3));
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Events are still consumed while touch is disabled, so nothing beneath the bar
                // receives them.
                if (!isCanTouchSeekBar()) {
                    return true;
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    float x = event.getX();
                    MLog.info(TAG, "x:" + x);
                    // Clamp x to the content area, so touches in the padding map to 0 or max.
                    x = x < hPadding ? hPadding : x;
                    x = x > getViewWidth() - hPadding ? getViewWidth() - hPadding : x;
                    // For example, x = 495, hPadding 30, width 930, max 10000: (465 / 930) * 10000
                    // = 5000.
                    long target = Math.max(0, (long) ((float) (x - hPadding) / (float) width * (float) max));
                    target = Math.min(max, target);
                    updateProgress(target, true);
                    // The thumb widens only on DOWN. UP or CANCEL restores the 3dp width and
                    // reports the release.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) setThumbTouch(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    setThumbTouch(false);
                    if (null != frameSeekBarListener) {
                        frameSeekBarListener.onReleased();
                    }
                }
                // Returning true for every action keeps MOVE and UP events coming after DOWN.
                return true;
            }
        });
    }

    /**
     * Replacing the params each time sets the thumb's size. The top margin of contentPadding -
     * thumbPadding lets the thumb overhang the strip by thumbPadding on each side.
     */
    private void setThumbLayoutParams(int width) {
        LayoutParams thumbParams = new LayoutParams(width, thumbHeight);
        thumbParams.topMargin = contentPadding - thumbPadding;
        thumbView.setLayoutParams(thumbParams);
    }

    private static final String KEY_HAD_SHOWN_LAST_START_POS_TIPS = "KEY_HAD_SHOWN_LAST_START_POS_TIPS";

    /**
     * The tip toast is shown once, with the flag kept in CommonPref. The seek then goes to the
     * time stored in the marker's tag by setLastStartPointPos; no tag means no seek.
     */
    private void onLastStartPointClicked(View v) {
        boolean hadHSHown = CommonPref.instance().getBoolean(KEY_HAD_SHOWN_LAST_START_POS_TIPS, false);
        if (!hadHSHown) {
            CommonPref.instance().putBoolean(KEY_HAD_SHOWN_LAST_START_POS_TIPS, true);
            ToastUtil.showToast(R.string.click_last_effect_tips);
        }
        Object objStartTime = lastStartPointView.getTag(R.id.seekbar_start_pos_time);
        if (objStartTime != null) {
            long startPos = (long) objStartTime;
            MLog.info(TAG, "Click Mark Point : " + getProgress() + " CurX: " + v.getX() + "LastStart : " + startPos);
            updateProgress(startPos, true);
        }
    }

    /**
     * 重新布局环形视图
     */
    private void relayoutArcView() {
        // Posted 100ms after the arc first becomes visible, so it is laid out again once it has a
        // size.
        this.arcProgressView.requestLayout();
    }

    private void setThumbTouch(boolean touch) {
        if (touch) {
            setThumbLayoutParams(dpToPx(5));
        } else {
            setThumbLayoutParams(dpToPx(3));
        }
    }

    /**
     * Equal progress returns early, so neither the thumb nor the listener sees a repeat. The thumb
     * is centred on the progress point and clamped to 0..width-2dp. For example, progress 5000 of
     * 10000, width 930, thumb 9px: round(465 - 4.5) = 461, so setX(491).
     */
    public final void updateProgress(long progress, boolean fromUser) {
        if (progress == this.progress) return;
        this.progress = progress;
        float point = (float) progress / (float) max;
        // The thumb's measured width is 0 before its first measure, so early calls do not centre
        // it.
        int x = Math.round((float) width * point - thumbView.getMeasuredWidth() / 2f);
        if (x < 0) {
            x = 0;
        }
        if (x > width - dpToPx(2)) {
            x = width - dpToPx(2);
        }
        thumbView.setX(x + hPadding);
        if (arcProgressView != null && showArcProgress) {
            arcProgressView.setX(calculateArcX(x));
            if (arcProgressView.getVisibility() != View.VISIBLE) {
                arcProgressView.postDelayed(this::relayoutArcView, 100L);
            }
            arcProgressView.setVisibility(View.VISIBLE);
            // The arc shows progress relative to the point where it was shown.
            arcProgressView.setProgress(progress - scheduleStartPoint);
        }
        if (listener != null) listener.onProgressChanged(progress, fromUser);
    }

    /**
     * Takes content x and centres the arc over the thumb, then shifts it by hPadding and the
     * window x offset.
     */
    public final float calculateArcX(float x) {
        return x + thumbView.getWidth() / 2 - arcProgressView.getWidth() / 2 + hPadding + offset[0];
    }

    /**
     * The point strips take the duration as an int.
     */
    public void setMax(long max) {
        this.max = max;
        this.breakPoint.setDuration((int) max);
        this.beatPoint.setDuration((int) max);
    }

    public long getMax() {
        return max;
    }

    public long getProgress() {
        return progress;
    }

    /**
     * Start and end times become content x with the same scale the thumb uses.
     */
    public void putMask(int id, long start, int end, int bgColor, int alpha) {
        int startX = (int) (width * ((float) start / (float) max));
        int endX = (int) (width * ((float) end / (float) max));
        maskView.putMask(id, startX, endX, bgColor, alpha);
    }

    public void setMaskVisible(int id, boolean visible) {
        maskView.setMaskVisible(id, visible);
    }

    /**
     * Stores the time in the marker's tag and centres the marker on its x, but leaves it hidden
     * until markCompleted. Its width is 0 until it has been laid out.
     */
    public void setLastStartPointPos(long lastStart) {
        if (lastStartPointView == null) {
            return;
        }
        float point = (float) lastStart / (float) max;
        int startX = (int) (width * point);
        lastStartPointView.setTag(R.id.seekbar_start_pos_time, lastStart);
        lastStartPointView.setX(startX - lastStartPointView.getWidth() / 2 + hPadding + offset[0]);
        MLog.info(TAG, "putBitmapMask : " + getProgress() + " CurX: " + lastStartPointView.getX() + " StartX: " + startX + "  Last Start Time: " + lastStart);
        lastStartPointView.setVisibility(GONE);
    }

    public void markCompleted() {
        if (lastStartPointView != null) {
            lastStartPointView.setVisibility(VISIBLE);
        }
    }

    public void cleanLastStartPoint() {
        if (lastStartPointView == null) {
            return;
        }
        lastStartPointView.setVisibility(GONE);
        lastStartPointView.setTag(R.id.seekbar_start_pos_time, null);
        MLog.info(TAG, "Clean Last Start Point! ");
    }

    public void removeMask(int id) {
        maskView.removeMask(id);
    }

    /**
     * Positions are computed now, but the mask is added only when the bitmap loads; a failure adds
     * nothing and lets Glide go on as usual.
     */
    public void putBitmapMask(int id, long start, int end, String filePath, int bgColor) {
        int startX = (int) (width * ((float) start / (float) max));
        int endX = (int) (width * ((float) end / (float) max));
        int imgW = width / 13;
        // The image is 9:16 at one thirteenth of the width; for example, 71px wide gives 126px
        // high.
        int imgH = (int) (imgW / 9f * 16f);
        ImageLoader2.loadBitmap(getContext(), filePath, imgW, imgH, new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                maskView.putBitmapMask(id, startX, endX, resource, bgColor);
                return false;
            }
        });
    }

    public void setOnSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Programmatic changes report fromUser as false.
     */
    public void setProgress(long progress) {
        updateProgress(progress, false);
    }

    public void addBitmapPaths(List<String> paths) {
        frameCanvas.setFrameFiles(paths);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to the strip plus the vertical padding; the width follows the
        // parent's spec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + vPadding * 2, MeasureSpec.EXACTLY));
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The window offset is refreshed on each layout so the arc follows the bar when it moves.
        getLocationInWindow(offset);
        if (arcProgressView != null) {
            updateArcPosition();
        }
    }

    /**
     * 更新环形进度条的位置
     */
    public final void updateArcPosition() {
        // The thumb's x minus hPadding turns it back into content x.
        arcProgressView.setX(calculateArcX(thumbView.getX() - hPadding));
    }

    /**
     * The arc counts from the current progress. It becomes visible only on the next updateProgress
     * with a new value.
     */
    public void showArcProgressView(long max) {
        showArcProgress = true;
        this.arcProgressView.setMax(max);
        this.scheduleStartPoint = progress;
    }

    public void hideArcProgressView() {
        showArcProgress = false;
        this.arcProgressView.setVisibility(GONE);
    }

    public void setLastStartPointView(@NonNull View lastStartPointView) {
        this.lastStartPointView = lastStartPointView;
        // A marker that already holds a start time is shown at once; otherwise its visibility is
        // left as it is.
        if (lastStartPointView.getTag(R.id.seekbar_start_pos_time) != null) {
            this.lastStartPointView.setVisibility(VISIBLE);
        }
        this.lastStartPointView.setOnClickListener(this::onLastStartPointClicked);
        MLog.info(TAG, "Show Last StartPointView: " + (this.lastStartPointView.getVisibility() == VISIBLE));
    }


    public void setArcProgressView(ArcProgressView arcProgressView) {
        this.arcProgressView = arcProgressView;
        // Places the arc at once, so arcProgressView must not be null here.
        updateArcPosition();
    }

    /**
     * 设置乐点
     *
     * @param beatPoint 乐点时间戳集合
     */
    public void setBeatPoint(List<Integer> beatPoint) {
        this.beatPoint.setBreakPoints(beatPoint);
        // Redraws so the new points show without waiting for another layout.
        this.beatPoint.invalidate();
    }

    /**
     * 设置乐点视图的显示设置
     *
     * @param visibility 显示状态，参考View提供的显示值
     */
    public void setBeatPointVisibility(int visibility) {
        this.beatPoint.setVisibility(visibility);
    }

    /**
     * 设置乐点标记
     *
     * @param drawable 标记图片资源
     */
    public void setBeatPointIndicatorDrawable(Drawable drawable) {
        this.beatPoint.setIndicatorDrawable(drawable);
    }

    /**
     * 设置乐点背景
     *
     * @param drawable 背景图片资源
     */
    public void setBeatPointBackground(Drawable drawable) {
        this.beatPoint.setBackground(drawable);
    }

    /**
     * 设置停顿点
     *
     * @param beatPoint 停顿点时间戳集合
     */
    public void setBreakPoint(List<Integer> beatPoint) {
        this.breakPoint.setBreakPoints(beatPoint);
        this.breakPoint.invalidate();
    }

    /**
     * 设置停顿点标记
     *
     * @param drawable 标记图片资源
     */
    public void setBreakPointIndicatorDrawable(Drawable drawable) {
        this.breakPoint.setIndicatorDrawable(drawable);
    }

    /**
     * Called from updateProgress whenever the progress value changes, from a touch or from code.
     */
    public interface SeekBarChangeListener {
        void onProgressChanged(long progress, boolean fromUser);
    }

    public void setFrameSeekBarListener(FrameSeekBarListener frameSeekBarListener) {
        this.frameSeekBarListener = frameSeekBarListener;
    }

    /**
     * Called on ACTION_UP and ACTION_CANCEL.
     */
    public interface FrameSeekBarListener {
        void onReleased();
    }
}

/*
 * Shows a scrollable strip of video thumbnails under a resizable selection frame, and turns
 * touches on it into a clip range and a preview position for the video described by a
 * ClipVideoInfo. initData or resetVideoPattern must supply that info before the view is sized.
 * After that, buildDrawers lays out one SnapshotDrawer per thumbnail cell and asks the
 * SnapshotListener for images, which arrive through addSnapshots. A touch that starts near a
 * selector edge resizes the selector and rewrites clipStart/clipEnd; any other drag scrolls the
 * strip and shifts the clip range once the finger lifts. Pixels and time use one linear scale in
 * which the selector's inner width equals screenVideoLength, and results go out through
 * ClipListener and PtsListener.
 */
package com.bi.minivideo.main.camera.localvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.localvideo.multiclip.MultiClipVideoInfo;
import com.yy.mobile.config.BasicConfig;
import app.util.DensityUtil2;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.valid.BlankUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.glide.ImageLoader2;
import app.component.core.action.BitmapLoadListener;
import app.wellato.RecordStatistics;
import app.video.clip.ClipVideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 双向移动时的剪辑
 */
public class BothClipVideoSeekBar extends FrameLayout {
    private static final String TAG = "BothClipVideoSeekbar";

    /**
     * Width of the shaded margin on each side of the selector area; selector coordinates start
     * this far in from the view's left edge, so view x = selector x + dp18.
     */
    private int dp18 = DensityUtil2.dip2px(BasicConfig.getInstance().getAppContext(), 18);

    /**
     * Width of each selector handle; the selector's time area is its width minus two handles,
     * which is why 2 * dp13 recurs in the width and time maths.
     */
    private int dp13 = DensityUtil2.dip2px(BasicConfig.getInstance().getAppContext(), 13);

    /**
     * Height of each thumbnail cell; cells are 9:16, so their width is dp60 * 9 / 16.
     */
    private int dp60 = DensityUtil2.dip2px(BasicConfig.getInstance().getAppContext(), 60);

    /**
     * 剪辑后回调
     */
    private ClipListener cListener;
    private PtsListener pListener;
    /**
     * 剪辑数据
     */
    private ClipVideoInfo mClipVideoInfo;

    private SnapshotListener mSnapshotListener;

    /**
     * ui 拇指控制
     */
    private View thumb;
    /**
     * 选择框
     */
    private View selector;

    /**
     * Gesture state set on ACTION_DOWN and kept until the next DOWN: which selector edge was hit,
     * and whether the gesture edits the selector (true) or scrolls the strip (false).
     */
    private boolean clipLeft = false;
    private boolean clipRight = false;
    private boolean selectorTouch = false;

    private float downX;
    /**
     * Scroll distance of the drag in progress, in pixels; it is added to scrollX only on UP/CANCEL
     * and then reset, so it is 0 between gestures.
     */
    private int gap;
    /**
     * Committed strip offset in pixels; the clamps in handleScrollTouch keep scrollX + gap between
     * getScreenVideoUIWidth() - getSnapshotUIWidth() and 0, so it is zero or negative.
     */
    private int scrollX;
    /**
     * Passed unchanged to RecordStatistics.reportClipTouch on each gesture end.
     */
    private int from;

    /**
     * Snapshot files in strip order: entry i supplies the image of drawer i.
     */
    private List<File> snapshots = new ArrayList<>();
    private List<SnapshotDrawer> drawers = new ArrayList<>();

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Shaded areas drawn over the frames outside the selector, in view coordinates.
     */
    private Rect maskRight = new Rect();
    private Rect maskLeft = new Rect();

    public BothClipVideoSeekBar(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public BothClipVideoSeekBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BothClipVideoSeekBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private float getRatio() {
        // How many screen-widths the whole video spans, e.g. 60000 / 15000 = 4.
        return mClipVideoInfo.videoLength * 1.0f / mClipVideoInfo.screenVideoLength;
    }

    public final int uiToTime(int uiWidth) {
        // Pixels to time on the selector's scale, e.g. with an inner width of 600 px and
        // screenVideoLength 15000, 300 px gives 7500; the result is truncated toward zero.
        return (int) (uiWidth * 1.0 / getScreenVideoUIWidth() * mClipVideoInfo.screenVideoLength);
    }

    public final int timeToUi(int time) {
        // Inverse of uiToTime: 7500 gives 300 px on the same 600 px / 15000 scale.
        return (int) (time * 1.0f / mClipVideoInfo.screenVideoLength * getScreenVideoUIWidth());
    }

    public final int toUiWidth(int multiVideoTime, int multiVideoLength) {
        // Same pixel scale as timeToUi, but with the caller's length in place of
        // screenVideoLength.
        return (int) (multiVideoTime * 1.0f / multiVideoLength * getScreenVideoUIWidth());
    }

    private int getSelectorWidth() {
        // Area between the two dp18 margins, where the selector moves.
        return getMeasuredWidth() - dp18 * 2;
    }

    private int getSnapshotUIWidth() {
        // Pixel length of the whole video strip, e.g. 4 * 600 = 2400 px when getRatio() is 4.
        return timeToUi(mClipVideoInfo.videoLength);
    }

    /**
     * 视频剪辑选择框相对于实际视频帧偏移的宽度
     */
    private int getScreenVideoUIWidth() {
        // Subtracting both handles leaves the width that stands for screenVideoLength.
        return getSelectorWidth() - dp13 * 2;
    }

    public final void initView(Context context) {
        inflate(context, R.layout.layout_both_clip_seekbar, this);
        thumb = findViewById(R.id.thumb_progress);
        selector = findViewById(R.id.clip_selector);

        // At construction the measured size is still 0, so this returns at once; real drawers come
        // from onSizeChanged or resetVideoPattern, which read mClipVideoInfo.
        buildDrawers(getMeasuredWidth(), getMeasuredHeight());

        // A ViewGroup skips onDraw by default; this flag is needed for the thumbnails and masks to
        // be painted.
        setWillNotDraw(false);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    /**
     * 视频剪辑ui绘制
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Shifts the strip by the committed offset plus the live drag, so scrolling needs only a
        // redraw and no relayout.
        int x = scrollX + gap;
        canvas.translate(x, 0);
        // Horizontal bounds for the drawers' visibility test in translated coordinates; -x is the
        // view's left edge after the translation.
        Rect clipBound = new Rect(0 - x, getTop(), getSnapshotUIWidth() + dp18 + dp13 - x, getBottom());
        for (SnapshotDrawer i : drawers) {
            i.draw(canvas, clipBound);
        }
        // Masks are drawn after restore, so they stay fixed over the frames while the strip
        // scrolls.
        canvas.restore();
        if (maskRight.width() > 0) {
            canvas.drawRect(maskRight, paint);
        }
        if (maskLeft.width() > 0) {
            canvas.drawRect(maskLeft, paint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Drawers are rebuilt only when the size really changes, since rebuilding starts new loads
        // and may request snapshots again.
        if (w > 0 && h > 0 && (w != oldw || h != oldh)) {
            buildDrawers(w, h);
        }
    }

    /**
     * 视频剪辑ui绘制
     */
    public final void buildDrawers(int w, int h) {
        if (w <= 0 || h <= 0) {
            return;
        }
        drawers.clear();
        // E.g. at density 3, dp60 = 180, so frameWidth = 101 (180 * 9 / 16 = 101.25, truncated).
        int frameWidth = (int) (dp60 * 9.0f / 16);
        int frameHeight = dp60;
        int top = (h - frameHeight) >> 1;
        int bottom = top + frameHeight;
        //截图份数
        int snapshotCount = (int) Math.ceil(w * 1.0f / frameWidth);
        mClipVideoInfo.screenSnapshotCount = snapshotCount;
        // Scaled by getRatio(): 11 cells and a ratio of 4 give 44 snapshots for the whole video.
        mClipVideoInfo.snapshotCount = (int) Math.ceil(snapshotCount * getRatio());
        SnapshotDrawer drawer;
        paint.setColor(Color.parseColor("#99000000"));
        // Masks start as dp18 strips at both edges with the frames' vertical extent;
        // layoutSelector and resetVideoPattern later widen them to the selector's edges.
        maskLeft.top = top;
        maskLeft.bottom = bottom;
        maskLeft.left = 0;
        maskLeft.right = dp18;

        maskRight.top = top;
        maskRight.bottom = bottom;
        maskRight.left = w - dp18;
        maskRight.right = w;

        int right;
        //视频左边界右移一个选择框padding，一个thumb的宽度
        int left = dp18 + dp13;
        int i = 0;
        // The do-while always creates at least one drawer. Each cell is frameWidth wide, and the
        // last is trimmed to end at the strip's end; the loop stops there or after snapshotCount
        // cells.
        do {
            right = Math.min(left + frameWidth, getSnapshotUIWidth() + dp18 + dp13);
            // Cells whose file has not arrived get an empty path; refreshSnapshots fills them in
            // later.
            drawer = new SnapshotDrawer(this, left, top, right, bottom, snapshotPathAt(i, mClipVideoInfo.snapshotCount));
            drawer.setSize(frameWidth, frameHeight);
            drawer.load();
            drawers.add(drawer);
            left = right;
            i++;
        } while (right < getSnapshotUIWidth() + dp18 + dp13 && i < mClipVideoInfo.snapshotCount);
        postInvalidate();
        // Asks for one screen's worth of snapshots starting at 0 only while fewer have arrived and
        // a listener is set; the counts are stored in mClipVideoInfo before the call.
        if (snapshots.size() < mClipVideoInfo.screenSnapshotCount && mSnapshotListener != null) {
            mClipVideoInfo.currentSnapshotCount = snapshotCount;
            mClipVideoInfo.currentSnapshotStart = 0;
            mSnapshotListener.onSnapshotRequest(0, mClipVideoInfo.clipPattern / 1000, snapshotCount);
        }
    }

    public final String snapshotPathAt(int index, int snapshotCount) {
        if (index < snapshots.size()) {
            return snapshots.get(index).getAbsolutePath();
        } else {
            return "";
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        /*
          视频剪辑ui手势滑动控制 仅仅是ui修改时 值左右移动的距离 并没有改变 seekbar.left
         */
        float left = event.getRawX() - dp18;
        MLog.debug("jdoe", "onTouchEvent: x = " + left + ", left = " + selector.getLeft() + ", right = " + selector.getRight() + ", " + action);
        if (action == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            // Each edge zone reaches dp13 outside the edge and 2 * dp13 inside it, e.g. with dp13
            // = 39 and a selector left of 100, x in [61, 178] grabs the left edge.
            clipLeft = left >= selector.getLeft() - dp13 && left <= selector.getLeft() + dp13 * 2;
            clipRight = left >= selector.getRight() - dp13 * 2 && left <= selector.getRight() + dp13;
            selectorTouch = clipLeft || clipRight;
            if (selectorTouch) {
                // If both zones match on a narrow selector, clipRight wins because it is the flag
                // passed on.
                updateSelectState(left, clipRight);
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (selectorTouch) {
                updateSelectState(left, clipRight);
            } else {
                handleScrollTouch(event);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (selectorTouch) {
                updateSelectState(left, clipRight);
                RecordStatistics.reportClipTouch(from, 1);
            } else {
                handleScrollTouch(event);
                RecordStatistics.reportClipTouch(from, 1);
            }
        }
        // Always consumes the event so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * 拖动视频帧区域的处理
     *
     * @param event
     */
    public final void handleScrollTouch(MotionEvent event) {
        // 可见时长与视频总时长相同时不可拖动
        if (mClipVideoInfo.screenVideoLength == mClipVideoInfo.videoLength) {
            return;
        }
        int action = event.getAction();
        float rawX = event.getRawX();
        if (action == MotionEvent.ACTION_MOVE) {
            // The offset is measured from the DOWN position, not from the previous MOVE.
            gap = (int) (rawX - downX);
            //约束可移动的位置
            gap = Math.min(gap, 0 - scrollX);
            gap = Math.max(gap, getScreenVideoUIWidth() - getSnapshotUIWidth() - scrollX);
            mClipVideoInfo.progress = mClipVideoInfo.clipStart;
            MLog.debug("jdoe", "mClipVideoInfo.mProgress = %s, (scrollX + gap) = %s",
                    mClipVideoInfo.progress, scrollX + gap);
            // Dragging left gives a negative gap and a negative track, so the previewed time and
            // the reported clip move later in the video.
            int track = uiToTime(gap);
            callbackProgress(mClipVideoInfo.progress - track, scrollX + gap);
            layoutThumb();
            // Reports the shifted range to the listener without storing it; clipStart/clipEnd
            // change only on UP.
            notifyClipOffset(0 - track);
            invalidate();

        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Commits the gap clamped by the last MOVE; the UP event's own position is not used.
            scrollX += gap;
            mClipVideoInfo.screenSnapshotStart = scrollX;
            int track = uiToTime(gap);
            setClipRange(mClipVideoInfo.clipStart - track, mClipVideoInfo.clipEnd - track);
            setProgress(mClipVideoInfo.clipStart);
            // Resetting gap prevents onDraw and the next gesture from applying this drag twice.
            gap = 0;
        }
    }

    public final void setClipRange(int start, int end) {
        // Stores the values as given, with no clamping and no listener call.
        mClipVideoInfo.clipStart = start;
        mClipVideoInfo.clipEnd = end;
    }

    public final void layoutThumb() {
        // Puts the thumb just inside the selector's left handle, matching a progress equal to
        // clipStart.
        int left = ((MarginLayoutParams) selector.getLayoutParams()).leftMargin;
        int pleft = left + dp13;
        LayoutParams pLp = (LayoutParams) thumb.getLayoutParams();
        pLp.leftMargin = pleft;
        thumb.setLayoutParams(pLp);
    }

    public final void layoutSelector(float x, boolean clipRight) {
        LayoutParams lp = (LayoutParams) selector.getLayoutParams();
        LayoutParams pLp = (LayoutParams) thumb.getLayoutParams();
        int width = lp.width;
        int parentWidth = getSelectorWidth();
        // A width of MATCH_PARENT or WRAP_CONTENT (both negative) counts as the full selector
        // area.
        if (width <= 0) {
            width = parentWidth;
        }
        int left = lp.leftMargin;
        int right = left + width;
        MLog.debug("jdoe", "x = %s, left = %s, right = %s, clipRight = %s, getRight() = %s", x, left, right, clipRight, getRight());
        if (clipRight) {
            // The right edge stays within the area and at least two handles right of the left
            // edge.
            x = Math.min(x, parentWidth);
            x = Math.max(x, left + dp13 * 2);
            right = (int) x;

            // Enforces a minimum width of two handles plus the pixel length of snapshotStart's
            // time span.
            right = Math.max(right, left + dp13 * 2 + timeToUi(mClipVideoInfo.snapshotStart));
        } else {
            // The left edge stays at or right of 0 and at least two handles plus that same span
            // left of the right edge.
            x = Math.min((int) Math.max(Math.min(x, right - dp13 * 2), 0), right - dp13 * 2 - timeToUi(mClipVideoInfo.snapshotStart));
            left = (int) x;
        }
        width = right - left;
        lp.leftMargin = left;
        lp.width = width;
        selector.setLayoutParams(lp);
        // dp18 converts selector coordinates into the view coordinates the masks use.
        maskLeft.right = left + dp18;
        maskRight.left = right + dp18;
        if (clipRight) {
            // Thumb follows the dragged edge: inside the right handle when clipRight, inside the
            // left handle otherwise.
            pLp.leftMargin = lp.leftMargin + lp.width - dp13 - pLp.width;
        } else {
            pLp.leftMargin = lp.leftMargin + dp13;
        }
        thumb.setLayoutParams(pLp);
    }

    /**
     * 滑动改变seekbar的视频 left 和 right 的值
     * 1.校正视频clipStart/clipEnd时间范围
     */
    public final void updateSelectState(float x, boolean clipRight) {
        MLog.debug("ClipVideoSeekbar", "setSelectStateInternal():" + x);
        layoutSelector(x, clipRight);
        MarginLayoutParams selectorLp = (MarginLayoutParams) selector.getLayoutParams();
        // True when no time area is left between the two handles.
        boolean minWidth = selectorLp.width <= dp13 * 2;
        // Subtracting scrollX adds the scrolled-away part of the strip, e.g. with scrollX -300 and
        // leftMargin 60, uiToTime(360) = 9000 on a 600 px / 15000 scale.
        mClipVideoInfo.clipStart = uiToTime(selectorLp.leftMargin - scrollX);
        mClipVideoInfo.clipEnd = uiToTime(selectorLp.leftMargin + selectorLp.width - dp13 * 2 - scrollX);

        if (clipRight) {
            //已经最短
            if (minWidth) {
                // At minimum width the end is set from the start exactly, so pixel rounding cannot
                // change the minimum length.
                mClipVideoInfo.clipEnd = mClipVideoInfo.clipStart + mClipVideoInfo.snapshotStart;
            }
            //不能小于最小的剪辑选择框与最小的剪辑时长相等
            mClipVideoInfo.clipEnd = Math.max(mClipVideoInfo.clipEnd, mClipVideoInfo.clipStart + mClipVideoInfo.snapshotStart);
            //不能大于该视频的总时长
            mClipVideoInfo.clipEnd = Math.min(mClipVideoInfo.clipEnd, mClipVideoInfo.videoLength);
        } else {
            if (minWidth) {
                mClipVideoInfo.clipStart = mClipVideoInfo.clipEnd - mClipVideoInfo.snapshotStart;
            }
            mClipVideoInfo.clipStart = Math.min(mClipVideoInfo.clipStart, mClipVideoInfo.clipEnd - mClipVideoInfo.snapshotStart);
            mClipVideoInfo.clipStart = Math.max(mClipVideoInfo.clipStart, 0);
        }
        // Applied after either branch so the range never starts below 0 and is never shorter than
        // snapshotStart.
        mClipVideoInfo.clipStart = Math.max(mClipVideoInfo.clipStart, 0);
        mClipVideoInfo.clipEnd = Math.max(mClipVideoInfo.clipEnd, mClipVideoInfo.clipStart + mClipVideoInfo.snapshotStart);
        // Previews the edge being dragged.
        int pro = clipRight ? mClipVideoInfo.clipEnd : mClipVideoInfo.clipStart;
        mClipVideoInfo.progress = pro;
        callbackProgress(pro, scrollX);
        if (cListener != null) {
            cListener.onClipChanged(mClipVideoInfo.clipStart, mClipVideoInfo.clipEnd);
        }
    }

    public void callbackProgress(int time, int scrollX) {
        MLog.debug("jdoe", "callbackProgress progress = %s, scrollX = %s", time, scrollX);
        if (pListener != null) {
            pListener.onPtsChanged(time);
        }
    }

    public void setClipAndCallback(int start, int end) {
        setClipRange(start, end);
        if (cListener != null) {
            cListener.onClipChanged(start, end);
        }
    }

    public final void notifyClipOffset(int offset) {
        if (cListener != null) {
            // Adds the offset only in the values sent; the stored range is unchanged.
            cListener.onClipChanged(mClipVideoInfo.clipStart + offset, mClipVideoInfo.clipEnd + offset);
        }
    }

    /**
     * 当前选择区域是否已是最小宽度
     */
    public final boolean isSelectorMinWidth() {
        // Reads the laid-out bounds, so it reflects the last layout pass, not layout params set
        // since.
        return (selector.getRight() - selector.getLeft()) <= dp13 * 2;
    }

    public void setOnClipListener(ClipListener cListener) {
        this.cListener = cListener;
    }

    public void setOnPtsChangedListener(PtsListener listener) {
        pListener = listener;
    }

    public void setProgress(int progress) {
        if (mClipVideoInfo == null) {
            return;
        }
        mClipVideoInfo.progress = progress;
        // The stored progress is unclamped; the thumb uses the clamped value, e.g. range
        // 9000..14000 with progress 16000 puts the thumb 5000 in, at the selector's right handle.
        progress = Math.min(Math.max(progress, mClipVideoInfo.clipStart), mClipVideoInfo.clipEnd);
        progress -= mClipVideoInfo.clipStart;
        int ui = timeToUi(progress);
        int left = ((MarginLayoutParams) selector.getLayoutParams()).leftMargin;
        int pleft = left + dp13;
        LayoutParams pLp = (LayoutParams) thumb.getLayoutParams();
        pLp.leftMargin = pleft + ui;
        thumb.setLayoutParams(pLp);
    }

    /**
     * 视频剪辑显示ui 时间控制
     */
    public void initData(ClipVideoInfo clipVideoInfo) {
        mClipVideoInfo = clipVideoInfo;
    }

    public void resetVideoPattern(ClipVideoInfo clipVideoInfo) {
        this.mClipVideoInfo = clipVideoInfo;
        LayoutParams selectParams = (LayoutParams) selector.getLayoutParams();
        // Rebuilds the selector from the stored clip range; screenSnapshotStart acts as the saved
        // scrollX.
        int right = timeToUi(clipVideoInfo.clipEnd - clipVideoInfo.clipStart);
        selectParams.width = right + dp13 * 2;
        int left = timeToUi(clipVideoInfo.clipStart) + clipVideoInfo.screenSnapshotStart;
        selectParams.leftMargin = Math.max(left, 0);
        selector.setLayoutParams(selectParams);

        LayoutParams pLp = (LayoutParams) thumb.getLayoutParams();
        pLp.leftMargin = selectParams.leftMargin + dp13;
        thumb.setLayoutParams(pLp);

        maskLeft.right = selectParams.leftMargin + dp18;
        // Depends on maskRight.right set by an earlier buildDrawers; with right = w it reduces to
        // the selector's right edge + dp18, as in layoutSelector.
        maskRight.left = maskRight.right - dp18 - (getSelectorWidth() - (selectParams.leftMargin + selectParams.width));
        // Also restores scrollX from screenSnapshotStart, which onDraw and the time conversions
        // then use.
        callbackProgress(clipVideoInfo.clipStart, scrollX = clipVideoInfo.screenSnapshotStart);
        setClipAndCallback(mClipVideoInfo.clipStart, mClipVideoInfo.clipEnd);
        clearSnapShots();
        // After the clear, the snapshot list is empty, so this rebuild requests new snapshots when
        // a listener is set and the view has a size.
        buildDrawers(getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * 清除已有的截图
     */
    public void clearSnapShots() {
        MLog.info(TAG, "clearSnapShots");
        snapshots.clear();
        for (SnapshotDrawer i : drawers) {
            // Blank paths let refreshSnapshots assign the next files to these drawers.
            i.setPath("");
            i.setBitmap(null);
        }
    }

    public void setSnapshotListener(SnapshotListener listener) {
        mSnapshotListener = listener;
    }

    public void addSnapshots(File[] files) {
        MLog.info(TAG, "snapshots size = %s, addSnapshots file size %s, %s" ,
                snapshots.size(), files == null? 0 : files.length, Arrays.toString(files));
        // Files are appended, so they must arrive in strip order for index i to match drawer i.
        snapshots.addAll(Arrays.asList(files));
        refreshSnapshots();
    }

    public final void refreshSnapshots() {
        for (int i = 0; i < drawers.size(); i++) {
            SnapshotDrawer drawer = drawers.get(i);
            // Only drawers without a path take a file, so images already assigned are not loaded
            // again.
            if (BlankUtil.isBlank(drawer.getPath()) && snapshots.size() > i) {
                drawer.setPath(snapshots.get(i).getAbsolutePath());
                drawer.load();
            }
        }
        postInvalidate();
    }

    /**
     * One thumbnail cell: holds its strip position, loads its image asynchronously at the
     * requested size and draws it when visible. Loading is guarded so each drawer has at most one
     * load at a time.
     */
    public static final class SnapshotDrawer {

        public final View view;
        public final Paint paint;
        public final Rect destRect;
        public Bitmap bitmap;
        public final Rect srcRect;
        public boolean loading = false;
        public int width;
        public int height;
        public String path;

        public SnapshotDrawer(View view, int left, int top, int right, int bottom, String path) {
            this.view = view;
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            destRect = new Rect(left, top, right, bottom);
            // Source is the top-left region the size of the cell, so a trimmed last cell shows the
            // left part of the image instead of squeezing it.
            srcRect = new Rect(0, 0, destRect.width(), destRect.height());
            this.path = path;
        }

        public String getPath() {
            return this.path;
        }

        public String setPath(String path) {
            return this.path = path;
        }

        public void setSize(int w, int h) {
            // Decode size requested from ImageLoader2 in load.
            width = w;
            height = h;
        }

        public Bitmap setBitmap(Bitmap bitmap) {
            return this.bitmap = bitmap;
        }

        public void draw(Canvas canvas, Rect clip) {
            if (!isVisible(clip)) {
                return;
            }
            // Blank path draws nothing; a missing or recycled bitmap starts a reload and the cell
            // stays empty this frame.
            if (canvas != null && !BlankUtil.isBlank(path)) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    canvas.drawBitmap(bitmap, srcRect, destRect, paint);
                } else {
                    load();
                }
            }
        }

        public final boolean isVisible(Rect bounds) {
            // Horizontal overlap only, with touching edges counted as visible.
            return destRect.right >= bounds.left && destRect.left <= bounds.right;
        }

        public void load() {
            // The flag, checked and set under the drawer's monitor, lets repeated draw calls start
            // one request; onBitmapLoaded clears it under the same monitor.
            synchronized (SnapshotDrawer.this) {
                if (loading) {
                    return;
                }
                loading = true;
            }
            ImageLoader2.loadBitmap(view.getContext(), path, width, height, new BitmapLoadListener() {
                        @Override
                        public boolean handleBitmap(Bitmap bitmap) {
                            onBitmapLoaded(bitmap);
                            return false;
                        }
                    }
            );
        }

        public final void onBitmapLoaded(Bitmap bitmap) {
            SnapshotDrawer.this.bitmap = bitmap;
            synchronized (this) {
                loading = false;
            }
            // postInvalidate may be called from any thread, so the callback needs no main-thread
            // hop.
            view.postInvalidate();
        }
    }

    /**
     * Receives clip start and end in ClipVideoInfo's time units.
     */
    public interface ClipListener {
        void onClipChanged(long start, long end);
    }

    /**
     * Receives the time to preview.
     */
    public interface PtsListener {
        void onPtsChanged(long pts);
    }

    public void setFrom(int from) {
        this.from = from;
    }

    /**
     * Called by buildDrawers with start 0, clipPattern divided by 1000 and one screen's cell
     * count; results are expected back through addSnapshots.
     */
    public interface SnapshotListener {

        /**
         * 请求生成截图
         *
         * @param count 截图数量
         */
        void onSnapshotRequest(int start, int clipPattern, int count);
    }

    /**
     * 计算seekbar中左箭头从开始位置到移动当前seekbar视频多剪辑视频开始位置的距离
     */
    public void measureScrollX(MultiClipVideoInfo multiVideoClip) {
        // clipStart is clamped to [0, videoLength - screenVideoLength], e.g. 50000 with lengths
        // 60000/15000 becomes 45000, which is 1800 px on a 600 px scale, so scrollX becomes -1800,
        // the same as handleScrollTouch's lower limit.
        int uiWidth = toUiWidth((int)(Math.min(Math.max(multiVideoClip.getClipStart(), 0),
                (multiVideoClip.getClipVideoInfo().videoLength - multiVideoClip.getClipVideoInfo().screenVideoLength))), multiVideoClip.getClipVideoInfo().screenVideoLength);
        multiVideoClip.setScrollX(0 - uiWidth);
        multiVideoClip.getClipVideoInfo().screenSnapshotStart = multiVideoClip.getScrollX();
    }
}

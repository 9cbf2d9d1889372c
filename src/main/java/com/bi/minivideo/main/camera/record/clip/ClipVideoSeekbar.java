/*
 * Video trim bar that draws a row of snapshot thumbnails, a progress thumb, and a clip selector
 * whose width marks the kept range, with a dark mask over the thumbnails to its right. A touch
 * that starts left of the selector's width minus 2·dp13 moves the thumb and reports through
 * OnPtsChangedListener; one that starts at or beyond that point drags the selector's right edge
 * and reports through both listeners. Pixels map to the range 0..max through getMaxProgressX. init
 * posts syncClipWidth, which sizes the selector from clip and max, so both need setting before
 * that task runs.
 */
package com.bi.minivideo.main.camera.record.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bi.minivideo.main.R;
import com.yy.mobile.util.log.MLog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.glide.ImageLoader2;
import app.component.core.action.BitmapLoadListener;
import app.ui.util.ScaleUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClipVideoSeekbar extends FrameLayout {

    /**
     * Pixel sizes from dimension resources: dp7 and dp3 are the pressed and normal thumb widths,
     * dp13 the handle width kept out of the progress range, dp1 the first tile's left inset, dp60
     * the tile height.
     */
    private int dp7 = getResources().getDimensionPixelOffset(R.dimen.clip_thumb_width_pressed);
    private int dp3 = getResources().getDimensionPixelOffset(R.dimen.clip_thumb_width_normal);
    private int dp13 = getResources().getDimensionPixelOffset(R.dimen.clip_selector_touch_width);
    private int dp1 = getResources().getDimensionPixelOffset(R.dimen.clip_selector_border_width);
    private int dp60 = getResources().getDimensionPixelOffset(R.dimen.clip_snapshot_height);

    private View thumb;
    private View selector;

    /**
     * Clip position in max's units, read only by syncClipWidth, which makes the selector cover max
     * - clip.
     */
    private long clip = 0;
    private long progress = 0;
    private long max = 0;

    /**
     * Snapshot files, and the tile drawers built from them whenever the files or the size change.
     */
    private List<File> snapshots = new ArrayList<>();
    private List<SnapshotDrawer> drawers = new ArrayList<>();

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Darkened area to the right of the selector.
     */
    private Rect mask = new Rect();

    private OnPtsChangedListener pListener;
    private OnClipListener cListener;

    public ClipVideoSeekbar(@NonNull Context context) {
        super(context);
        init(context);
    }

    public ClipVideoSeekbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClipVideoSeekbar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 根据宽度预构造镜头快照缩略图
     *
     * @param w 根据宽度进行填充
     * @param h 根据高度进行裁剪
     */
    public final void buildSnapshotDrawers(int w, int h) {
        // 照顾可能出现的0尺寸以及未设置snapshot源的情况
        w -= dp13;
        // Tiles are dp60 tall, 9:16 wide and vertically centred. E.g. h 240 and dp60 180 give iw
        // 101, py 30, y 210; with w 700 left after the handle, 700 / 101 = 6 remainder 94, so
        // length rounds up to 7.
        if (w > 0 && h > 0) {
            // Without files, the existing drawers are kept.
            if (snapshots.isEmpty()) return;
            drawers.clear();
            // 构造缩略图绘制器并开始加载缩略图
            int b = dp60;
            int iw = (int) (b * 9f / 16);
            int py = (h - b) >> 1;
            int y = py + b;
            int length = w / iw;
            length = w % iw > 0 ? length + 1 : length;
            int i = 0;
            int x = dp1;
            paint.setColor(Color.parseColor("#99000000"));
            mask.top = py;
            mask.bottom = y;
            mask.right = w;
            // Zero width, so nothing is masked until setClipInternal moves the left edge.
            mask.left = w; // 默认设置看不见的mask
            int dx = 0;
            while (true) {
                dx = Math.min(x + iw, w);
                SnapshotDrawer d = new SnapshotDrawer(this, x, py, dx, y,
                        getSnapshotPath(i++, length));
                // Full tile size goes to the loader, though the last tile may be drawn narrower.
                d.setSize(iw, b);
                d.loadBitmap();
                drawers.add(d);
                // Stops when the row is full or every file has a tile, e.g. 4 files with dp1 at 3
                // end at dx 407.
                if (w > dx && i < snapshots.size()) {
                    x = dx;
                } else break;
            }
            // Shrinks the view to the tiles built plus the handle; the resulting size change
            // rebuilds at that width, where the tiles fit exactly and no further shrink happens.
            if (w > dx) { // 去掉尾部空余宽度
                resizeTo(dx + dp13, h);
            }
            postInvalidate();
        }
    }

    /**
     * 初始化
     */
    public final void init(Context context) {
        inflate(context, R.layout.layout_clip_seekbar, this);
        thumb = findViewById(R.id.thumb_progress);
        selector = findViewById(R.id.clip_selector);
        setThumbStateInternal(false); // 默认normal
        // The bar moves the thumb and the selector resizes the clip; the two split touches at the
        // selector's width minus 2·dp13.
        setOnTouchListener((v, event) -> handleSeekbarTouch(v, event));
        selector.setOnTouchListener((v, event) -> handleSelectorTouch(v, event));
        refreshTouchDelegate();
        // 更新默认剪辑长度（这里才能获取到view的width）
        post(() -> syncClipWidth());
    }

    private boolean handleSeekbarTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // Raw screen X minus this view's left in its parent; this equals a local X when the parent
        // starts at the screen's left edge.
        float x = (event.getRawX() - getLeft());
        MLog.debug("oysc", "view.setOnTouchListener():" + x + ", " +
                (x < (selector.getWidth() - dp13 * 2)) + ", " + action);
        boolean res = false;
        if (action == MotionEvent.ACTION_DOWN) {
            // E.g. with a 500 px selector and dp13 of 39, a down at x < 422 is taken; otherwise
            // false leaves the gesture to normal handling.
            res = (x < (selector.getWidth() - dp13 * 2));
            if (res) {
                // E.g. max 15000 and width 739 with dp13 39 give 700 px, so x 350 maps to 7500.
                setProgressAndCallback((long) (max * x / getMaxProgressX()));
                setThumbStateInternal(true);
            }
            return res;
        } else if (action == MotionEvent.ACTION_MOVE) {
            setProgressAndCallback((long) (max * x / getMaxProgressX()));
        } else if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_CANCEL) {
            setThumbStateInternal(false);
        }
        return super.onTouchEvent(event);
    }

    private boolean handleSelectorTouch(View v, MotionEvent event) {
        int action = event.getAction();
        float x = event.getRawX() - getLeft();
        MLog.debug("oysc", "selector.setOnTouchListener():" + x + ", " +
                (x >= (selector.getWidth() - dp13 * 2)) + ", " + action);
        if (action == MotionEvent.ACTION_DOWN) {
            // Exact complement of the bar's down test, so at most one of the two listeners takes a
            // given touch.
            boolean res = (x >= (selector.getWidth() - dp13 * 2));
            if (res) setSelectStateInternal(x);
            return res;
        } else if (action == MotionEvent.ACTION_MOVE) {
            setSelectStateInternal(x);
            return true;
        } else if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_CANCEL) {
            setSelectStateInternal(x);
            // The selector's bounds just changed, so the widened hit area is rebuilt.
            refreshTouchDelegate();
            return true;
        }
        return false;
    }

    /**
     * 同步剪辑尺寸为当前指定的剪辑的需要的长度
     */
    private void syncClipWidth() {
        if (max <= 0) { //  没有传入构建元数据
            MLog.error("ClipVideoSeekbar", "must setProgress(int, int) first.");
            return;
        }
        // E.g. max 15000, clip 5000, 700 px range, dp13 39: 10000 × 700 / 15000 ≈ 466.7, plus 39,
        // gives 505 px once truncated.
        setClipInternal((max - clip) * 1f * getMaxProgressX() / max + dp13);
    }

    /**
     * 扩展右侧的触控范围
     */
    private void expandTouchArea() {
        Rect bounds = new Rect();
        selector.getHitRect(bounds);
        // Widens the selector's hit area by dp13 to the right, capped at this view's width;
        // touches there go to the selector.
        bounds.right = bounds.right + dp13;
        bounds.right = Math.min(getWidth(), bounds.right);
        setTouchDelegate(new TouchDelegate(bounds, selector));
    }

    /**
     * 使用宽度作为最大进度（不计入右侧拖动剪返回的尺寸）
     */
    private int getMaxProgressX() {
        return getWidth() - dp13;
    }

    /**
     * 设置默认剪辑长度为传入的值，
     * 前后范围至少为自身的可触控区域
     * 注意此值要在控件保存尺寸中执行才有意义
     */
    private void setClipInternal(float v) {
        // At least one handle wide, and no wider than the explicit layout width, or the current
        // width when the layout width is not positive.
        v = Math.max(dp13, v);
        if (getLayoutParams().width > 0) {
            v = Math.min(v, getLayoutParams().width);
        } else {
            v = Math.min(v, getWidth());
        }
        FrameLayout.LayoutParams lp = (LayoutParams) selector.getLayoutParams();
        lp.width = (int) v;
        selector.setLayoutParams(lp);
        mask.left = lp.width;
    }

    /**
     * 设置进度
     */
    public void setProgress(long progress, long max) {
        // Clamped against the new max before that max is stored; the thumb is not moved here.
        this.progress = Math.min(Math.max(0, progress), max);
        this.max = max;
    }

    public void setProgress(long progress) {
        setProgress(progress, max);
        updateThumbPosition();
    }

    private void setProgressAndCallback(long p) {
        setProgress(p);
        if (pListener != null) pListener.onPtsProgress(progress);
    }

    /**
     * 拖动剪
     */
    private void setSelectStateInternal(float v) {
        MLog.debug("ClipVideoSeekbar", "setSelectStateInternal():" + v);
        setClipInternal(v);
        // 计算最后的clip需要设置的值
        setProgressAndCallback((long) (max * (v - dp13) / getMaxProgressX()));
        if (cListener != null) cListener.onClipProgress(progress);
    }

    /**
     * 更新滚动条样式
     *
     * @param pressed true为按下状态，false为默认态
     */
    private void setThumbStateInternal(boolean pressed) {
        FrameLayout.LayoutParams lp = (LayoutParams) thumb.getLayoutParams();
        lp.width = pressed ? dp7 : dp3;
        thumb.setLayoutParams(lp);
        updateThumbPosition();
    }

    /**
     * 更新滚动条位置
     */
    public final void updateThumbPosition() {
        // A max of 0 or less gives rate 0, so the thumb sits at the left.
        float rate = max > 0 ? progress * 1f / max : 0;
        int px = getMaxProgressX();
        int ppx = Math.max(0, Math.round(rate * px));
        int expx = px - thumb.getLayoutParams().width;
        // Keeps the thumb inside the selector, left of its handle: rate 0.5 on 700 px gives 350,
        // but a 300 px selector with dp13 39 and a 9 px thumb caps it at 252.
        ppx = Math.min(ppx, selector.getLayoutParams().width > 0 ?
                Math.max(0, selector.getLayoutParams().width - dp13 - thumb.getLayoutParams().width) : expx);
        thumb.setX(ppx);
    }

    public void setSnapshots(File[] snapshots) {
        if (snapshots == null || snapshots.length < 0) return;
        this.snapshots.clear();
        this.snapshots.addAll(Arrays.asList(snapshots));
        // Before measuring, both sizes are 0 and the build is skipped; onSizeChanged builds once a
        // size arrives.
        buildSnapshotDrawers(getMeasuredWidth(), getMeasuredHeight());
    }

    public void setOnClipListener(OnClipListener cListener) {
        this.cListener = cListener;
    }

    public void setOnPtsChangedListener(OnPtsChangedListener pListener) {
        this.pListener = pListener;
    }

    public final String getSnapshotPath(int index, int length) {
        // Maps tile index within length tiles to a file index through
        // ScaleUtils.scaleValueWithOffset.
        index = ScaleUtils.scaleValueWithOffset(index, length, snapshots.size());
        return snapshots.get(index).getAbsolutePath();
    }

    public void setClipPosition(long clip) {
        this.clip = clip;
    }

    /**
     * 重设尺寸
     */
    public final void resizeTo(int w, int h) {
        // Needs layout params already set; also sets the selector to the new width, clamped by
        // setClipInternal.
        ViewGroup.LayoutParams lps = getLayoutParams();
        lps.width = w;
        lps.height = h;
        setLayoutParams(lps);
        setClipInternal(w);
    }

    public final void refreshTouchDelegate() {
        post(() -> expandTouchArea());
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 尺寸如果没变，一律不更新
        if (w > 0 && h > 0 && (w != oldw || h != oldh)) {
            buildSnapshotDrawers(w, h);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Tiles first, then the mask over them; a tile without a bitmap requests one instead of
        // drawing.
        for (SnapshotDrawer drawer : drawers) drawer.draw(canvas);
        if (mask.width() > 0) canvas.drawRect(mask, paint);
    }

    public interface OnClipListener {
        /**
         * 剪辑偏移
         */
        void onClipProgress(long progress);
    }

    public interface OnPtsChangedListener {
        /**
         * PTS进度
         */
        void onPtsProgress(long progress);
    }

    /**
     * One thumbnail tile: draws its bitmap into a fixed rect of the owning view, requests it
     * through ImageLoader2 when missing, and redraws the view when it arrives.
     */
    public static final class SnapshotDrawer {

        public final View view;
        // 画笔
        public final Paint paint;
        // 绘制区域（避免 gc 提前创建）
        public final Rect dest;
        public final Rect src;
        // 缩略图文件路径
        public final String path;
        // 是否正在加载缩略图
        public boolean loading = false;

        // 预设Drawable尺寸
        public int width;
        public int height;
        public Bitmap bitmap;

        public SnapshotDrawer(View view, int left, int top, int right, int bottom, String path) {
            this.view = view;
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dest = new Rect(left, top, right, bottom);
            // Same pixel size as dest, so the bitmap's top-left area is drawn unscaled, and a
            // narrower last tile shows only its left part.
            src = new Rect(0, 0, dest.width(), dest.height());
            this.path = path;
        }

        public final void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            // Cleared under the lock that loadBitmap checks, so a later draw can ask again if the
            // bitmap is null or recycled.
            synchronized (this) {
                loading = false;
            }
            view.postInvalidate();
        }

        public void loadBitmap() {
            synchronized (SnapshotDrawer.this) {
                // Allows one request per drawer at a time, though draw calls this on every frame
                // that lacks a bitmap.
                if (loading) return;
                loading = true;
            }
            ImageLoader2.loadBitmap(view.getContext(), path, width, height,
                    new BitmapLoadListener() {
                        @Override
                        public boolean handleBitmap(Bitmap bitmap) {
                            setBitmap(bitmap);
                            return false;
                        }
                    });
        }

        public void setSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public void draw(Canvas canvas) {
            if (canvas == null) return;
            if (bitmap == null || bitmap.isRecycled()) {
                loadBitmap();
            } else {
                canvas.drawBitmap(bitmap, src, dest, paint);
            }
        }
    }
}

/*
 * Keeps a horizontal row of equally weighted image views, one per frame file path, each sized by
 * the frame_hw_ratio attribute (default 1.5). setFrameFiles copies the new path list,
 * syncFrameViews adds or removes children to match its size, and loadFrameImages loads each file
 * into the child with the same index through the image service.
 */
package com.bi.baseui.videoseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bi.baseapi.service.image.IImageService;
import com.bi.baseui.R;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.athena.core.axis.Axis;

public class VideoFrameView extends LinearLayout {

    public VideoFrameView(Context context) {
        this(context, null);
    }

    /**
     * The view's own copy of the paths; entry i goes to child i.
     */
    private List<String> mFrameFilePath = new ArrayList<>();

    private float mFrameHWRatio = 1.5f;

    public VideoFrameView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VideoFrameView);
        mFrameHWRatio = a.getFloat(R.styleable.VideoFrameView_frame_hw_ratio, 1.5f);
        a.recycle();
        setOrientation(HORIZONTAL);
    }

    public final void loadFrameImages() {
        for (int i = 0; i < mFrameFilePath.size(); i++) {
            // Each path is passed as a file URI string.
            Axis.Companion.getService(IImageService.class).loadUrl(Uri.fromFile(new File(mFrameFilePath.get(i))).toString(),
                    (ImageView) getChildAt(i),
                    0,
                    true,
                    false,
                    -1);
        }
    }


    public final void syncFrameViews() {
        // Only indexes past the current child count get new views; existing children are reused.
        for (int i = getChildCount(); i < mFrameFilePath.size(); i++) {
            DynamicHeightImageView frameView = new DynamicHeightImageView(getContext());

            frameView.setHeightRatio(mFrameHWRatio);
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            lp.gravity = Gravity.CENTER_VERTICAL;
            addView(frameView, lp);
        }

        // Extra children are removed from the end until the count matches.
        for (int i = getChildCount(); i > mFrameFilePath.size(); i--) {
            removeViewAt(i - 1);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setFrameFiles(List<String> filePaths) {
        // A list with the same paths in the same order skips the rebuild and the reload.
        if (mFrameFilePath.equals(filePaths)) {
            return;
        }
        mFrameFilePath.clear();
        mFrameFilePath.addAll(filePaths);
        syncFrameViews();
        loadFrameImages();
    }
}

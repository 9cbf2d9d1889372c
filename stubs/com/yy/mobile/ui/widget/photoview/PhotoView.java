// Stand-in for com.yy.mobile.ui.widget.photoview.PhotoView of the maker's "yy" UI library (no
// registry serves it): an ImageView showing the whole photo; a tap reports its place on the photo.
// No pinch zoom.
package com.yy.mobile.ui.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    private PhotoViewAttacher.OnPhotoTapListener photoTapListener;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.FIT_CENTER);
        setOnClickListener(v -> {
            if (photoTapListener != null) {
                photoTapListener.onPhotoTap(this, lastX, lastY);
            }
        });
    }

    private float lastX = 0.5f;
    private float lastY = 0.5f;

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && getWidth() > 0 && getHeight() > 0) {
            lastX = event.getX() / getWidth();
            lastY = event.getY() / getHeight();
        }
        return super.onTouchEvent(event);
    }
}

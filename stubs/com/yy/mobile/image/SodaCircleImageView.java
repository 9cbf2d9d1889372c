// Stand-in for com.yy.mobile.image.SodaCircleImageView from the maker's "yy" mobile image SDK, which no
// registry serves: an ImageView that shows its picture clipped to the largest circle that fits.
package com.yy.mobile.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SodaCircleImageView extends AppCompatImageView {

    private final Path clipPath = new Path();

    public SodaCircleImageView(Context context) {
        super(context);
    }

    public SodaCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SodaCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.save();
        if (!clipPath.isEmpty()) {
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}

/*
 * Draws a circular progress indicator: a stroked ring plus a filled pie wedge that grows clockwise
 * from the top as progress rises. Colors and ring width come from XML attributes when present,
 * otherwise from field defaults, and are copied into two Paint objects that the setters keep in
 * sync before requesting a redraw. setProgress turns a fraction, or a count measured against
 * setMax, into a sweep angle, notifies an optional SweepAngleListener and invalidates.
 */
package com.bi.baseui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bi.baseui.R;

import androidx.annotation.Nullable;
import androidx.annotation.ColorInt;

public class ArcProgressView extends View {

    public interface SweepAngleListener{
        void onSweepAngleChanged(float sweepAngle);
    }

    private SweepAngleListener mSweepAngleListener;
    /**
     * Default ring width in pixels: 3dp converted with the system display density.
     */
    private int strokeWidth = dpToPx(3);
    @ColorInt
    private int borderColor = -14869462;
    @ColorInt
    private int shapedColor = -14869462;
    private Paint outPaint;
    private Paint paint;
    /**
     * Current wedge angle in degrees; 0 until setProgress runs.
     */
    private float sweepAngle;

    /**
     * Denominator used by setProgress(long); 0 until setMax is called.
     */
    private long max;


    /**
     * Scales by density and truncates toward zero; for example 3dp at density 2.75 gives 8.25,
     * returned as 8.
     */
    public final int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Must run after readAttributes so the paints take the attribute values rather than the field
     * defaults.
     */
    public final void initPaints(){
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setColor(this.shapedColor);
        this.paint.setStyle(Paint.Style.FILL);

        this.outPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.outPaint.setColor(this.borderColor);
        this.outPaint.setStyle(Paint.Style.STROKE);
        this.outPaint.setStrokeWidth(this.strokeWidth);
    }

    public final void readAttributes(Context context, AttributeSet attributeSet) {
        if(attributeSet != null) {
            // Attributes missing from the XML fall back to the same defaults as the field
            // initializers; recycle returns the TypedArray once the values are copied out.
            TypedArray a = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.ArcProgressView, 0, 0);
            this.shapedColor = a.getColor(R.styleable.ArcProgressView_shapedColor, -14869462);
            this.borderColor = a.getColor(R.styleable.ArcProgressView_borderColor, -14869462);
            this.strokeWidth = a.getDimensionPixelSize(R.styleable.ArcProgressView_strokeWidth, dpToPx(3));
            a.recycle();
        }
    }

    public ArcProgressView(Context context) {
        this(context, (AttributeSet)null);
    }

    public ArcProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.readAttributes(context, attrs);
        this.initPaints();
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centreX = 1.0F * (float)this.getWidth() / 2.0F;
        float centreY = 1.0F * (float)this.getHeight() / 2.0F;
        // The stroke is centred on the circle's path, so half the stroke width is subtracted to
        // keep the ring inside the view; with a 6px stroke and 100px width the radius is 50 - 3 =
        // 47. The radius is derived from the width alone.
        float radius = centreX - this.strokeWidth / 2;
        canvas.drawCircle(centreX, centreY, radius, this.outPaint);
        // Starting at -90 degrees puts the wedge's origin at twelve o'clock; useCenter=true closes
        // the arc to the centre, giving a pie slice that spans the full view bounds.
        canvas.drawArc(new RectF(0.0F, 0.0F, (float)this.getWidth(), (float)this.getHeight()), -90.0F, this.sweepAngle, true, this.paint);
    }

    public void setBorderColor(@ColorInt int borderColor) {
        this.borderColor = borderColor;
        this.outPaint.setColor(borderColor);
        this.invalidate();
    }

    public void setMax(long max) {
        this.max = max;
    }

    public void setProgress(float progress) {
        // The fraction is multiplied by 360: 0.25 gives a 90-degree wedge ending at three o'clock.
        // Values are not clamped, so anything above 1 sweeps more than a full turn.
        float angle = this.sweepAngle = 360.0F * progress;

        // The listener receives the new angle before the redraw is requested.
        if (this.mSweepAngleListener != null){
            this.mSweepAngleListener.onSweepAngleChanged(angle);
        }
        this.invalidate();
    }

    public void setProgress(long progress) {
        // Converts a count to a fraction of max; for example 30 of max 120 gives 0.25, which is 90
        // degrees. setMax has to be called first.
        this.setProgress((float)progress / (float)this.max);
    }

    public void setShapedColor(@ColorInt int shapedColor) {
        this.shapedColor = shapedColor;
        this.paint.setColor(shapedColor);
        this.invalidate();
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        this.outPaint.setStrokeWidth(strokeWidth);
        this.invalidate();
    }

    public void setSweepAngleListener(SweepAngleListener listener) {
        this.mSweepAngleListener = listener;
    }
}

// Stand-in for com.opensource.svgaplayer.SVGAImageView of SVGAPlayer-Android 2.x (not served here).
// An ImageView that plays the frames of its SVGADrawable with a ValueAnimator, loops times
// (0 or less: forever), and reports to its SVGACallback (onStep, onRepeat, onFinished, onPause).
package com.opensource.svgaplayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private int loops = 0;
    private boolean clearsAfterStop = true;
    private SVGACallback callback;
    private ValueAnimator animator;
    private boolean animating;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getLoops() {
        return loops;
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public boolean getClearsAfterStop() {
        return clearsAfterStop;
    }

    public void setClearsAfterStop(boolean clearsAfterStop) {
        this.clearsAfterStop = clearsAfterStop;
    }

    public SVGACallback getCallback() {
        return callback;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        // The frames that startAnimation advances never become visible, because the SVGADrawable
        // of this stub draws nothing; SVGAPlayer itself renders each vector frame of the video
        // entity on screen.
        setImageDrawable(videoItem == null ? null : new SVGADrawable(videoItem));
    }

    public void startAnimation() {
        final Drawable d = getDrawable();
        if (!(d instanceof SVGADrawable)) return;
        final SVGADrawable drawable = (SVGADrawable) d;
        stopAnimator();
        drawable.setCleared(false);
        final SVGAVideoEntity entity = drawable.getVideoItem();
        final int frames = Math.max(1, entity.getFrames());
        final int fps = Math.max(1, entity.getFPS());
        animator = ValueAnimator.ofInt(0, frames - 1);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(frames * 1000L / fps);
        animator.setRepeatCount(loops <= 0 ? ValueAnimator.INFINITE : loops - 1);
        animator.addUpdateListener(a -> {
            int frame = (int) a.getAnimatedValue();
            drawable.setCurrentFrame(frame);
            if (callback != null) callback.onStep(frame, (frame + 1) / (double) frames);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (callback != null) callback.onRepeat();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
                animating = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                if (canceled) return;
                if (clearsAfterStop) drawable.setCleared(true);
                if (callback != null) callback.onFinished();
            }
        });
        animating = true;
        animator.start();
    }

    public void pauseAnimation() {
        stopAnimator();
        if (callback != null) callback.onPause();
    }

    public void stopAnimation() {
        stopAnimation(clearsAfterStop);
    }

    public void stopAnimation(boolean clear) {
        stopAnimator();
        Drawable d = getDrawable();
        if (d instanceof SVGADrawable) ((SVGADrawable) d).setCleared(clear);
    }

    private void stopAnimator() {
        if (animator != null) {
            animator.cancel();
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator = null;
        }
        animating = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimator();
    }
}

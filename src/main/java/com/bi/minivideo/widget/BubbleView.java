/*
 * Floats small image bubbles up from the bottom of this layout at a rate set by a level.
 * startAnimation starts an Rx interval on the main thread, and each tick passes its count to
 * maybeAddBubble, which calls addBubble for a share of ticks that grows with the level. addBubble
 * adds an ImageView, runs one AnimatorSet on it, and removes both the view and the set from
 * mAnimators when the set ends or is cancelled. Disposing the subscription through clear,
 * disposeSubscription or detaching from the window triggers resetAnimation, which removes all
 * bubbles.
 */
package com.bi.minivideo.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bi.minivideo.main.R;
import com.yy.mobile.util.DimenConverter;
import com.yy.mobile.util.log.MLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BubbleView extends RelativeLayout {

    private static final String TAG = "BubbleView";

    /**
     * Levels for startAnimation: level L adds a bubble on ticks whose count ends in a digit from 0
     * to L, so 2 gives 3 of every 10 ticks and 10 gives every tick.
     */
    public static final int LEVEL_NUM_1 = 2;
    public static final int LEVEL_NUM_2 = 5;
    public static final int LEVEL_NUM_3 = 7;
    public static final int LEVEL_NUM_4 = 10;
    private int bottomPadding;

    private static final int[] DRAWABLE_IDS = new int[]{R.drawable.light01, R.drawable.light02,
            R.drawable.light03, R.drawable.light04,
            R.drawable.light05, R.drawable.light06,
            R.drawable.light07};

    private static Interpolator sDefaultInterpolator = new LinearInterpolator();

    /**
     * Running bubble sets; each is added after it starts and is removed by its own end or cancel
     * callback.
     */
    private List<Animator> mAnimators = new ArrayList<>();

    /**
     * Subscription of the latest startAnimation, kept so the next start or clear can dispose it.
     */
    private Disposable mDisposable;

    public BubbleView(Context context) {
        super(context);
        initPadding(context);
    }

    public BubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPadding(context);
    }

    public BubbleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPadding(context);
    }

    private void setDisposable(Disposable disposable) throws Exception {
        mDisposable = disposable;
    }

    private void resetAnimation() throws Exception {
        clearAnimation();
        mAnimators.clear();
        removeAllViews();

        MLog.info(TAG, "animation dispose.");
    }

    /**
     * Random diameter from 12 dip up to just under 29 dip, converted to pixels.
     */
    private int getRandomSize() {
        float randomSize = (float) (12 + Math.random() * 17);
        return DimenConverter.dip2px(getContext(), randomSize);
    }

    private void maybeAddBubble(int level, Long count) throws Exception {
        // count % 10 cycles through 0 to 9; for example, level 5 adds bubbles at counts 0..5,
        // 10..15 and so on, and skips the rest.
        if (level >= (count % 10)) {
            addBubble(getWidth(), getHeight());
        }
    }


    public final void addBubble(int mShowWidth, int mShowHeight) {
        // (int)(10 * random) is 0..9, so the duration is 1000 to 1900 ms in steps of 100.
        final int animationDuration = (int) (10 * Math.random()) * 100 + 1000;
        final int bubbleSize = getRandomSize();
        // Subtracting bottomPadding lifts the start point so bubbles begin above the bottom edge.
        int showHeight = mShowHeight - bottomPadding;

        int horizontalOffset = DimenConverter.dip2px(getContext(), 10);
        int leftMargin = 0;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bubbleSize, bubbleSize);
        final ImageView bubbleView = new ImageView(getContext());
        bubbleView.setAlpha(0.7f);

        // Random x from horizontalOffset to just under width - bubbleSize - horizontalOffset; for
        // example, width 400, size 40 and offset 20 give 20..339.
        layoutParams.leftMargin = (int) ((mShowWidth - bubbleSize - leftMargin - 2 * horizontalOffset) * Math.random() + horizontalOffset);

        int drawableResIndex = (int) (Math.random() * DRAWABLE_IDS.length);
        bubbleView.setImageResource(DRAWABLE_IDS[drawableResIndex]);
        addView(bubbleView, layoutParams);

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(bubbleView, "alpha", 0.7f, 0f);
        // The fade covers the last tenth: for 1500 ms it starts at 1350 ms and lasts 150 ms.
        alphaAnimator.setDuration((long) (0.1d * animationDuration));
        alphaAnimator.setStartDelay((long) (animationDuration * 0.9d));

        // Rises 80 dip from just above the padded bottom, clamped so the end point is never above
        // the top (0).
        ObjectAnimator mYAnimator = ObjectAnimator.ofFloat(bubbleView, "translationY", showHeight - bubbleSize, Math.max(showHeight - bubbleSize - DimenConverter.dip2px(getContext(), 80), 0))
                .setDuration(animationDuration);
        mYAnimator.setInterpolator(sDefaultInterpolator);

        // Horizontal drift is a random amount between -10 and 10 dip.
        ObjectAnimator mXAnimator = ObjectAnimator
                .ofFloat(bubbleView, "translationX", 0.0F,
                        DimenConverter.dip2px(getContext(), (float) (20 * Math.random() - 10)))
                .setDuration(animationDuration);
        mXAnimator.setInterpolator(sDefaultInterpolator);

        // Turns up to about 50 degrees either way, starting after 200 ms so it ends with the rest
        // of the set.
        ObjectAnimator mRotationAnimator = ObjectAnimator
                .ofFloat(bubbleView, "rotation", new float[]{0.0F, (int) (100 * Math.random()) - 50});
        mRotationAnimator.setDuration(animationDuration - 200);
        mRotationAnimator.setInterpolator(sDefaultInterpolator);
        mRotationAnimator.setStartDelay(200);

        AnimatorSet animatorSet = new AnimatorSet();
        // All four run together, so the set lasts the full animationDuration.
        animatorSet.play(mXAnimator).with(mYAnimator).with(mRotationAnimator).with(alphaAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(bubbleView);
                BubbleView.getAnimators(BubbleView.this).remove(animation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                removeView(bubbleView);
                BubbleView.getAnimators(BubbleView.this).remove(animation);
            }
        });
        animatorSet.start();
        mAnimators.add(animatorSet);
    }

    /**
     * Gives the anonymous listener access to the owning view's list.
     */
    private static List getAnimators(BubbleView BubbleView) {
        return BubbleView.mAnimators;
    }

    public final void disposeSubscription() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    /**
     * Empties the layout and drops the tracked sets, then disposes the interval, whose doFinally
     * runs the same reset again.
     */
    public void clear() {
        clearAnimation();
        mAnimators.clear();
        removeAllViews();

        disposeSubscription();
    }

    public final void initPadding(Context context) {
        // Half of 32 dip, i.e. 16 dip, is kept clear at the bottom.
        bottomPadding = DimenConverter.dip2px(context, 32) / 2;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the interval so no tick adds views once the view has left the window.
        clear();
    }

    @SuppressLint("CheckResult")
    public void startAnimation(int level) {
        // Ends any earlier run first; its doFinally clears the existing bubbles before new ticks
        // arrive.
        disposeSubscription();
        // First tick comes after 3 s, then one every 300 ms, with counts starting at 0; ticks are
        // handled on the main thread because they add views, and the error callback does nothing.
        Observable.interval(3000, 300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> setDisposable(disposable))
                .doFinally(() -> resetAnimation())
                .subscribe(count -> maybeAddBubble(level, count), (throwable) -> {
                });
    }
}

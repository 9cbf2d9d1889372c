/*
 * Shows a scroll-to-top button over a RecyclerView and hides it again, based on the direction and
 * distance of each scroll. The button fades in only when the list moves back toward the top while
 * still more than two screen heights down. It fades out on a downward scroll, when the list
 * reaches offset 0, or when scrolling stops below that threshold. A four-value state field and one
 * alpha animator make sure only one fade runs at a time. The click listener exists only while the
 * button is fully visible. Clicking jumps to position 0 and reports a stats event, and on
 * lifecycle destroy any running fade is cancelled.
 */
package com.ai.fly.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DensityUtil2;
import app.stats.StatsReporter;

import tv.athena.util.RuntimeInfo;

/**
 * Controller for fast scroll up recycle view
 */
public class FastScrollUpController {

    private RecyclerView recyclerView;
    private View scrollUpView;
    /**
     * Pixel offset from the top that the list must pass before the button may appear; set to twice
     * the screen height.
     */
    private int scrollOffsetThreshold;
    /**
     * Scrolling must add up to more than this many pixels in one direction before the listener
     * reacts, so small jitters are ignored.
     */
    private int touchSlop;
    /**
     * 0：Material
     * 1：VideoShoot
     */
    private int sourceType;

    /**
     * 0: hidden, 1: fading in, 2: visible, 3: fading out
     */
    private int state = 0;
    /**
     * Holds whichever fade is running or last ran. It is replaced by each fadeIn/fadeOut,
     * cancelled by fadeOut while fading in, and cleared on destroy.
     */
    private ValueAnimator fadeAnimator;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Vertical offset recorded on the last upward step that passed the slop check. The next
        // such step compares against it to see whether the offset has shrunk.
        private int scrollOffset;
        // Running total of dy in the current direction; it is reset to 0 whenever the sign of dy
        // flips.
        int scrollDy;

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            // Once the list settles below the threshold, a button left over from an earlier upward
            // scroll is hidden.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int currentScrollRange = recyclerView.computeVerticalScrollOffset();
                if (currentScrollRange < scrollOffsetThreshold) {
                    fadeOut();
                }
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // RecyclerView also calls onScrolled with dy 0 after a layout pass, for example after
            // new data. A list that is back at offset 0 then hides the button.
            if (dy == 0) {
                int currentScrollRange = recyclerView.computeVerticalScrollOffset();
                if (currentScrollRange == 0) {
                    fadeOut();
                }
            } else if (dy > 0) {
                // A change from upward to downward movement discards the upward total, so the slop
                // is measured from the reversal.
                if (scrollDy <= 0) {
                    scrollDy = 0;
                }
                scrollDy += dy;
                // Example with touchSlop 8 and moves of 3, 3, 3: scrollDy becomes 3, 6, 9, and
                // only the third move reaches fadeOut.
                if (Math.abs(scrollDy) <= touchSlop) {
                    return;
                }
                fadeOut();
            } else {
                if (scrollDy >= 0) {
                    scrollDy = 0;
                }
                scrollDy += dy;

                if (Math.abs(scrollDy) <= touchSlop) {
                    return;
                }

                int currentScrollRange = recyclerView.computeVerticalScrollOffset();
                // Acts only if the offset is smaller than the recorded one, i.e. the list really
                // moved toward the top.
                if (scrollOffset > currentScrollRange) {
                    if (currentScrollRange > scrollOffsetThreshold) {
                        // Scrolling up beyond the threshold: show the scroll-up button
                        fadeIn();
                    } else {
                        fadeOut();
                    }
                }

                // Recorded after every upward step past the slop, whether or not the button
                // changed.
                scrollOffset = currentScrollRange;
            }
        }

    };
    /**
     * Bound to the owner passed to the constructor, so a running fade stops when that owner is
     * destroyed.
     */
    private LifecycleObserver lifecycleObserver = new LifecycleObserver() {
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy() {
            if (fadeAnimator != null) {
                fadeAnimator.cancel();
                fadeAnimator = null;
            }
        }
    };
    private View.OnClickListener scrollUpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            recyclerView.scrollToPosition(0);
            // sourceType 0 reports the Material event name; any other value reports the Video one.
            StatsReporter.getInstance().onEvent(sourceType == 0 ? "MaterialScrollUpClick" : "VideoScrollUpClick");
        }
    };

    public FastScrollUpController(LifecycleOwner lifecycleOwner, RecyclerView recyclerView, ImageView scrollUpView,
                                 int sourceType) {
        this.recyclerView = recyclerView;
        this.scrollUpView = scrollUpView;
        recyclerView.addOnScrollListener(scrollListener);
        lifecycleOwner.getLifecycle().addObserver(lifecycleObserver);
        // The controller starts in state 0 with the button transparent and no click listener, so
        // the button cannot be tapped yet.
        scrollUpView.setAlpha(0);
        // Example: a screen height of 1920 px gives a threshold of 3840 px of scroll offset.
        scrollOffsetThreshold = DensityUtil2.getScreenHeight() * 2;
        touchSlop = ViewConfiguration.get(RuntimeInfo.getAppContext()).getScaledTouchSlop();
        this.sourceType = sourceType;
    }

    private void fadeIn() {
        // Only a hidden button starts a fade-in. Calls while it is fading in, visible or fading
        // out do nothing.
        if (state != 0) {
            return;
        }
        state = 1;
        scrollUpView.setVisibility(View.VISIBLE);
        fadeAnimator = ObjectAnimator.ofFloat(scrollUpView, "alpha", 0, 1);
        fadeAnimator.setDuration(800);
        fadeAnimator.start();
        fadeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                state = 2;
                // The click listener is attached only here, after the fade-in ends or is
                // cancelled, so a half-faded button never responds.
                scrollUpView.setOnClickListener(scrollUpClickListener);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void fadeOut() {
        if (state == 1 && fadeAnimator != null) {
            // cancel() runs the fade-in onAnimationEnd, which moves the state to visible.
            fadeAnimator.cancel();
        }
        // Only a fully visible button fades out. After the cancel above, state 1 has already
        // become 2, so a fade-in that was interrupted continues into a fade-out.
        if (state != 2) {
            return;
        }
        state = 3;
        // The click listener is removed at the start of the fade so the fading button cannot be
        // tapped.
        scrollUpView.setOnClickListener(null);
        // Starting from the current alpha lets a fade-in cut short at, say, 0.4 fade out from 0.4
        // without jumping to full opacity.
        fadeAnimator = ObjectAnimator.ofFloat(scrollUpView, "alpha", scrollUpView.getAlpha(), 0);
        fadeAnimator.setDuration(800);
        fadeAnimator.start();
        fadeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                state = 0;
                // GONE takes the button out of layout; fadeIn sets it VISIBLE again before
                // animating.
                scrollUpView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public interface ScrollUpHook {
    }

    public interface ScrollUpCallback {
    }
}

/*
 * Keeps a target view and a list of animators that a subclass builds in createAnimators and uses
 * in draw. initAnimators fills the list, applyAnimStatus starts, ends or cancels each animator,
 * and cancelAnimators or release tear it down. The width and height come from the target, and both
 * are 0 while no view is set. applyAnimStatus and cancelAnimators do nothing until initAnimators
 * has run.
 */
package com.bi.minivideo.widget.xrecyclerview.progressindicator.indicator;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.List;

/**
 * Setter and getter of data which help to measure the size of view
 */
public abstract class BaseIndicatorController{
    public View mTarget;
    public List<Animator>  mAnimators;

    public void release(){
        mTarget = null;
        // cancelAnimators also sets mAnimators to null, so after release the controller has no
        // view and no animators.
        cancelAnimators();
        mAnimators = null;
    }

    public int getHeight(){
        return mTarget == null ? 0 : mTarget.getHeight();
    }

    public View getView() {
        return mTarget;
    }

    public int getWidth(){
        return mTarget == null ? 0 : mTarget.getWidth();
    }

    public void initAnimators(){
        mAnimators = createAnimators();
    }

    public void invalidateView(){
        if (mTarget != null){
            // postInvalidate queues a redraw on the UI thread, so this can be called from animator
            // update callbacks.
            mTarget.postInvalidate();
        }
    }

    /**
     * Listeners are removed only after cancel, so they still receive the cancel event. The list is
     * then dropped, so applyAnimStatus does nothing until initAnimators runs again.
     */
    public final void cancelAnimators(){
        if(mAnimators == null){
            return;
        }

        int count  = mAnimators.size();
        for (int i = 0; i < count; i++) {
            Animator animator = mAnimators.get(i);
            animator.cancel();

            animator.removeAllListeners();
        }
        mAnimators.clear();
        mAnimators = null;
    }

    public enum AnimStatus{
        START,END,CANCEL
    }

    public void applyAnimStatus(AnimStatus status) {
        if(mAnimators == null){
            return;
        }

        int count  = mAnimators.size();
        for (int i = 0; i < count; i++) {
            Animator animator = mAnimators.get(i);
            // START skips animators that are already running, and END and CANCEL only touch
            // running ones. This makes repeated calls with the same status harmless.
            boolean isStarted = animator.isRunning();

            switch (status){
                case START:
                    if(!isStarted){
                        animator.start();
                    }
                    break;

                case END:
                    if(isStarted){
                        animator.end();
                    }
                    break;
                case CANCEL:
                    if(isStarted){
                        animator.cancel();
                    }
                    break;
            }
        }
    }


	public void setView(View view) {
        this.mTarget = view;
    }

    public abstract List<Animator> createAnimators();
    public abstract void draw(Canvas canvas, Paint paint);
}

/*
 * Plays a number countdown in a fragment. It starts at the value passed to newInstance and shows
 * one drawable per number with a shrinking scale animation. Each animation end schedules the next
 * lower number after 650 ms through countRunnable, and at zero it hides the fragment and tells the
 * listener. onStop cancels the pending step and the animation and reports a stop, and onResume
 * replays the current number or reports a pending finish. hasStopped and hasShownFinished carry
 * this state between the lifecycle callbacks.
 */
package app.component.core.countdown;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bi.minivideo.main.R;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.util.log.MLog;

public class ShortVideoCountdownFragment extends Fragment implements Animation.AnimationListener
{

    public ViewGroup rootView;
    public RecycleImageView numberView;
    public Animation scaleAnimation;
    public int countNumber;

    /**
     * Index is countNumber - 1, so the count must be 1 to 9 whenever a number is drawn.
     */
    public int[] numberResIds = {R.drawable.shortvideo_count1, R.drawable.shortvideo_count2, R.drawable.shortvideo_count3, R.drawable.shortvideo_count4, R.drawable.shortvideo_count5, R.drawable.shortvideo_count6, R.drawable.shortvideo_count7, R.drawable.shortvideo_count8, R.drawable.shortvideo_count9};
    public CountdownListener listener;
    /**
     * Set once finish has been reported, which keeps onStop from reporting a stop and onResume
     * from replaying.
     */
    public boolean hasShownFinished = false;
    public boolean hasStopped = false;

    public static final String SHORT_VIDEO_COUNT_DOWN_NUM = "SHORT_VIDEO_COUNT_DOWN_NUM";

    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * 3-2-1
     */
    public Runnable countRunnable = new Runnable () {
        @Override
        public void run() {
            MLog.info("ShortVideoCountdown", "[mChangNumberRunnable] setReadyNumbers=" + countNumber);
            // Zero hides and detaches the view. Finish is reported only while resumed; otherwise
            // hasShownFinished stays false and onResume reports it later.
            if (countNumber == 0) {
                numberView.setVisibility(View.GONE);
                removeSelf();
                if (listener != null && isResumed()) {
                    hasShownFinished = true;
                    listener.onCountdownFinished();
                }
            } else {
                numberView.setImageResource(numberResIds[countNumber-1]);
                numberView.startAnimation(scaleAnimation);
            }

        }
    };

    /**
     * Hides the fragment rather than removing it. commitAllowingStateLoss lets this run even after
     * the activity's state was saved, and it is skipped if the fragment manager is gone or
     * destroyed.
     */
    public final void removeSelf() {
        if(getFragmentManager() != null && !getFragmentManager().isDestroyed()) {
            getFragmentManager().beginTransaction()
                    .hide(ShortVideoCountdownFragment.this).commitAllowingStateLoss();
        }
    }

    /**
     * The count goes in the arguments bundle so onCreate can read it back, including when the
     * fragment is recreated.
     */
    public static ShortVideoCountdownFragment newInstance(int numbers) {

        ShortVideoCountdownFragment fragment = new ShortVideoCountdownFragment();
        Bundle args = new Bundle();
        args.putInt(SHORT_VIDEO_COUNT_DOWN_NUM, numbers);
        fragment.setArguments(args);
        return fragment;
    }


    public ShortVideoCountdownFragment setListener(CountdownListener listener) {
        this.listener = listener;
        return this;
    }

    public interface CountdownListener
    {
        void onCountdownFinished();

        void onCountdownStopped();
    }

    /**
     * Shows the given number after a short pause.
     */
    public final void scheduleNumber(int number) {
        countNumber = number;
        // With the 200 ms animation each number lasts about 850 ms. Example: starting at 3,
        // numbers 2, 1 and then finish follow, each 650 ms after the previous animation ends.
        handler.postDelayed(countRunnable, 650);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Drives the countdown: every finished scale animation steps the number down by one.
        scheduleNumber(countNumber-1);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }


    @Override
    public void onCreate(@Nullable  Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments countNumber stays 0, and onCreateView would then read numberResIds
            // at index -1.
            countNumber = getArguments().getInt(SHORT_VIDEO_COUNT_DOWN_NUM, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup)inflater.inflate(R.layout.fragment_shortvideo_count_down, container, false);
        numberView = rootView.findViewById(R.id.count_down);

        // Shrinks to 20% around the view center. fillAfter keeps the shrunk frame showing during
        // the 650 ms wait.
        scaleAnimation = new ScaleAnimation(1.0f, 0.2f, 1.0f, 0.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        scaleAnimation.setAnimationListener(this);
        scaleAnimation.setFillAfter(true);

        numberView.setVisibility(View.VISIBLE);
        numberView.setImageResource(numberResIds[countNumber-1]);
        numberView.startAnimation(scaleAnimation);

        // Flags are reset on each new view, so a recreated view starts a fresh run from the
        // current countNumber.
        hasShownFinished = false;
        hasStopped = false;
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MLog.info("ShortVideoCountdown", "[onDestroyView] hasShownFinished=" + hasShownFinished);
        // Drops the pending step so countRunnable cannot touch a destroyed view. The animation
        // listener stays attached, unlike in onStop.
        handler.removeCallbacks(countRunnable);
        if (scaleAnimation != null) {
            scaleAnimation.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onStop, or after the count reached zero while paused, and before finish. It
        // replays the number that was current when stopped, or at zero reports finish directly.
        if ((hasStopped || (countNumber == 0 && numberView.getVisibility() == View.GONE)) && !hasShownFinished) {
            if (countNumber > 0) {
                numberView.setImageResource(numberResIds[countNumber-1]);
                // Reattached because onStop detached it; without this the replayed animation would
                // never schedule the next number.
                scaleAnimation.setAnimationListener(this);
                numberView.startAnimation(scaleAnimation);
            } else {
                if (this.listener != null) {
                    hasShownFinished = true;
                    this.listener.onCountdownFinished();
                }
            }
        }
        hasStopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacks(countRunnable);
        if (scaleAnimation != null) {
            // Detached before cancel so a cancel-triggered onAnimationEnd cannot schedule another
            // number while stopped.
            scaleAnimation.setAnimationListener(null);
            scaleAnimation.cancel();
        }
        if (!hasShownFinished && this.listener != null) {
            this.listener.onCountdownStopped();
        }

        // countNumber is kept, so onResume can replay the number that was showing.
        hasStopped = true;
    }
}

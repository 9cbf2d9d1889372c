/*
 * Shows an on-screen countdown of at most nine steps, one digit image at a time, and tells a
 * callback whether it ended or was cut short. Each digit plays a 200 ms shrink animation. When
 * that animation ends, the count drops by one and a runnable is posted 650 ms later, which either
 * shows the next digit or, at zero, hides the image, removes the fragment and reports the end. The
 * finished and stopped flags tie this to the lifecycle: onStop drops pending work and reports a
 * cancel unless the countdown finished, and onResume restarts from the saved count.
 */
package app.countdown;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.yy.bi.videoeditor.R;

import app.log.Logger;

public class CountdownFragment extends Fragment implements Animation.AnimationListener {

    /**
     * Digit images are indexed by count minus one, so a count of 3 shows the third entry; with
     * nine entries, any count above 9 would fall outside the array.
     */
    public int[] countDrawables = new int[]{
            R.drawable.video_editor_ic_shortvideo_count1,
            R.drawable.video_editor_ic_shortvideo_count2,
            R.drawable.video_editor_ic_shortvideo_count3,
            R.drawable.video_editor_ic_shortvideo_count4,
            R.drawable.video_editor_ic_shortvideo_count5,
            R.drawable.video_editor_ic_shortvideo_count6,
            R.drawable.video_editor_ic_shortvideo_count7,
            R.drawable.video_editor_ic_shortvideo_count8,
            R.drawable.video_editor_ic_shortvideo_count9
    };
    public CountdownCallback callback;
    public Animation scaleAnimation;
    public int count;
    public ViewGroup rootView;
    public ImageView countImage;
    public boolean finished = false;
    public boolean stopped = false;

    public static CountdownFragment newInstance(int count) {
        CountdownFragment fragment = new CountdownFragment();
        Bundle args = new Bundle();
        // Clamps the requested count into 0..9 before storing it, so 12 becomes 9 and -2 becomes
        // 0, which keeps countDrawables[count - 1] in range.
        if (count >= 9) {
            count = 9;
        }
        if (count <= 0) {
            count = 0;
        }
        args.putInt("SHORT_VIDEO_COUNT_DOWN_NUM", count);
        fragment.setArguments(args);
        return fragment;
    }

    public final void removeSelf() {
        // Skips removal when there is no fragment manager or when its q0() check returns true.
        if (getFragmentManager() != null && !getFragmentManager().q0()) {
            getFragmentManager().i().r(this).j();
        }
    }

    public CountdownFragment setCallback(CountdownCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Each finished shrink lowers the count and schedules the next step, so the whole
        // countdown is chained through this listener.
        startCountdown(count - 1);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments the count stays 0, which makes the view end after a single 650 ms
            // delay.
            count = getArguments().getInt("SHORT_VIDEO_COUNT_DOWN_NUM", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.video_editor_count_down_fragment, container, false);
        countImage = rootView.findViewById(R.id.count_down);
        // Shrinks from full size to 20% around the image centre; setFillAfter keeps the shrunken
        // frame on screen until the next digit restarts the animation.
        scaleAnimation = new ScaleAnimation(1.0f, 0.2f, 1.0f, 0.2f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        scaleAnimation.setAnimationListener(this);
        scaleAnimation.setFillAfter(true);
        // 开始显示
        {
            countImage.setVisibility(View.VISIBLE);
            if (count > 0) {
                countImage.setImageResource(countDrawables[count - 1]);
                countImage.startAnimation(scaleAnimation);
            } else {
                // A zero count skips the animation and goes straight to the delayed
                // end-of-countdown branch.
                startCountdown(0);
            }
        }

        finished = false;
        stopped = false;
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.info("ShortVideoCountdown", "[onDestroyView] hasShownFinished=" + finished);
        handler.removeCallbacks(numberRunnable);
        if (scaleAnimation != null) {
            scaleAnimation.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only resumes a countdown that was stopped, or reached zero while paused, before it
        // finished, carrying on from the saved count. At zero it ends right away.
        if ((stopped || (count == 0 && countImage.getVisibility() == View.GONE)) && !finished) {
            // The saved count is the one stored by the last startCountdown call, so the digit
            // shown is the step that was pending when the fragment stopped.
            if (count > 0) {
                countImage.setImageResource(countDrawables[count - 1]);
                // The listener is reattached because onStop cleared it; without it, the animation
                // would end without advancing the countdown.
                scaleAnimation.setAnimationListener(this);
                countImage.startAnimation(scaleAnimation);
            } else {
                if (callback != null) {
                    finished = true;
                    callback.onCountdownEnd();
                }
            }
        }
        // Cleared on every resume, so this restart path runs again only after another stop.
        stopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops the pending step and detaches the listener before cancelling, so cancelling the
        // animation cannot advance the count through onAnimationEnd.
        handler.removeCallbacks(numberRunnable);
        if (scaleAnimation != null) {
            scaleAnimation.setAnimationListener(null);
            scaleAnimation.cancel();
        }
        // A stop before the end counts as a cancel and is reported on each such stop; once
        // finished is true, stops report nothing.
        if (!finished) {
            if (callback != null) {
                callback.onCountdownCancel();
            }
        }
        stopped = true;
    }

    public Handler handler = new Handler(Looper.getMainLooper());

    public final void startCountdown(int count) {
        // The new count is stored before the delay, so a stop during the wait leaves onResume with
        // this value.
        this.count = count;
        handler.postDelayed(numberRunnable, 650L);
    }

    public Runnable numberRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.info("ShortVideoCountdown", "[mChangNumberRunnable] setReadyNumbers=" + count);
            // Zero ends the countdown, but the end is reported only while the fragment is resumed.
            // Otherwise finished stays false, and onResume reports the end later because it sees
            // count 0 with the image GONE.
            if (count == 0) {
                countImage.setVisibility(View.GONE);
                removeSelf();
                if (callback != null) {
                    if (isResumed()) {
                        finished = true;
                        callback.onCountdownEnd();
                    }
                }
            } else {
                // Any other count shows its digit and restarts the shrink, whose end calls
                // startCountdown again.
                countImage.setImageResource(countDrawables[count - 1]);
                countImage.startAnimation(scaleAnimation);
            }
        }
    };

    public interface CountdownCallback {
        /**
         * only called when count down complete
         */
        void onCountdownEnd();

        /**
         * called when the fragment stops before the count down has completed
         */
        void onCountdownCancel();
    }

}

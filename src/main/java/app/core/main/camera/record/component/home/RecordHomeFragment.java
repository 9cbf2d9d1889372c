/*
 * Shows the record home screen's mode buttons, animating them in when the views are built and out
 * when the camera button is tapped. onCreateView inflates the layout, and initViews binds the
 * views, wires the click handlers and starts animateInHome. The video and music taps act only when
 * permissionChecker reports both started and ready, so that field must be set before either is
 * tapped. Video taps are also throttled through lastShootClickTime. The camera tap fades the
 * screen out and, when that animation ends, posts a HideRecordHomeEvent on the Sly bus.
 */
package app.core.main.camera.record.component.home;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.bi.baseui.basecomponent.BaseFragment;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.record.recordhome.HideRecordHomeEvent;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.log.MLog;

import androidx.annotation.Nullable;

import app.filecache.DensityUtils;
import app.component.manager.ComponentManager;
import app.wellato.RecordStatistics;
import app.nav.ActivityNavigator;

import tv.athena.core.sly.Sly;

/**
 * 首页模式选择的Fragment
 */
public class RecordHomeFragment extends BaseFragment {
    public View rootView, bottomContainer, discoverLine;
    public TextView discoverView, shootVideoView, shootCameraView, shootMusicView;
    /**
     * Applied to the labels in initViews, so it must be assigned before the view is created to
     * take effect.
     */
    public Typeface typeface;
    public ComponentManager permissionChecker;
    /**
     * Wall-clock time in ms of the last accepted video tap; because it starts at 0, the first tap
     * always passes the 2000 ms check.
     */
    public long lastShootClickTime;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.record_home_layout, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        RecordStatistics.reportHomeResume();
        RecordStatistics.reportHomeShow();
    }

    /**
     * Every id looked up here must exist in the inflated layout, or the setter calls that follow
     * fail. animateInHome runs last because it animates shootCameraView and bottomContainer, which
     * are bound only above it.
     */
    public final void initViews(View view) {
        rootView = view.findViewById(R.id.record_home_rootview);
        bottomContainer = view.findViewById(R.id.bottom_container);
        discoverView = view.findViewById(R.id.home_discover);
        discoverLine = view.findViewById(R.id.discover_line);
        discoverView.setTypeface(typeface);
        discoverView.setOnClickListener(v -> {
        });

        shootVideoView = view.findViewById(R.id.home_shoot_video);
        shootVideoView.setOnClickListener(this::onShootVideoClick);
        shootVideoView.setTypeface(typeface);

        shootCameraView = view.findViewById(R.id.home_shoot_camera);
        expandTouchArea(shootCameraView);
        shootCameraView.setOnClickListener(this::onShootCameraClick);
        shootCameraView.setTypeface(typeface);

        shootMusicView = view.findViewById(R.id.home_shoot_music);
        shootMusicView.setOnClickListener(this::onShootMusicClick);
        shootMusicView.setTypeface(typeface);

        view.findViewById(R.id.home_personal_entry_extend_area).setOnClickListener(v -> {
        });
        animateInHome();
    }

    /**
     * 选择拍摄视频
     */
    private void onShootVideoClick(View v) {
        if (permissionChecker.isStarted() && permissionChecker.isReady()) {
            // With a tap accepted at 10000 ms, a tap at 11500 ms is dropped (gap 1500) and a tap
            // at 12000 ms is accepted (gap 2000).
            if (System.currentTimeMillis() - lastShootClickTime >= 2000) {
                lastShootClickTime = System.currentTimeMillis();
                ActivityNavigator.startLocalVideoActivity(getActivity());
                RecordStatistics.reportShootVideoClick();
                RecordStatistics.reportLocalVideoEntryClick();
            }
        }
    }

    /**
     * 选择拍摄，隐藏首页
     */
    private void onShootCameraClick(View v) {
        // Unlike the video and music taps, this path has neither the readiness check nor the 2000
        // ms throttle.
        MLog.info("RecordHomeFragment", "to shoot first");
        animateOutHome();
        RecordStatistics.reportShootCameraClick();
        RecordStatistics.reportShootFrom("2", null);
    }

    /**
     * 选择跳转音乐库
     */
    private void onShootMusicClick(View v) {
        if (permissionChecker.isStarted() && permissionChecker.isReady()) {
            // Only the readiness check guards this call; there is no throttle.
            ActivityNavigator.startMusicStore(getActivity(), 5, 15, "music_from_main");
            RecordStatistics.reportAddMusicClick();
        }
    }

    /**
     * 扩大按钮的点击区域
     */
    public final void expandTouchArea(View targetView) {
        ((View) targetView.getParent()).post(() -> {
            // Runs later on the main thread, through the parent's message queue, rather than
            // during view setup. Any failure inside is caught and only logged, and the normal
            // touch area then stays as it was.
            try {
                // The hit rect is read, but every edge is then overwritten, so the area ignores
                // the view's own position. For a screen width of 1080 and height of 1920 from
                // DensityUtils, it becomes left 0, top 0, right 1080, bottom 1696 (1920 minus
                // 224), in the parent's coordinates.
                Rect bounds = new Rect();
                targetView.getHitRect(bounds);
                bounds.left = 0;
                bounds.right = DensityUtils.getScreenWidth(BasicConfig.getInstance().getAppContext());
                bounds.top = 0;
                int bottom = DensityUtils.getScreenHeight(BasicConfig.getInstance().getAppContext()) - 224;
                bounds.bottom = bottom;
                TouchDelegate touchDelegate = new TouchDelegate(bounds, targetView);
                // A parent holds one TouchDelegate, so this replaces any delegate already set on
                // it.
                if (View.class.isInstance(targetView.getParent())) {
                    ((View) targetView.getParent()).setTouchDelegate(touchDelegate);
                }
            } catch (Throwable e) {
                MLog.error("RecordHomeFragment", "expand View Touch delegate! Failed!", e);
            }
        });
    }

    /**
     * Plays four 300 ms animators together. The camera button and the root view fade to
     * transparent, while bottomContainer fades out and slides down by 374 dp converted by dip2px,
     * accelerating.
     */
    public final void animateOutHome() {
        ObjectAnimator alphaObjectAnimator = ObjectAnimator.ofFloat(shootCameraView, "alpha", new float[]{1f, 0});
        alphaObjectAnimator.setDuration(300);
        ObjectAnimator rootViewAlphaAnimator = ObjectAnimator.ofFloat(rootView, "alpha", new float[]{1f, 0f});
        rootViewAlphaAnimator.setDuration(300);
        ObjectAnimator bottomAnimator = ObjectAnimator.ofFloat(bottomContainer, "translationY"
                , new float[]{0, DensityUtils.dip2px(374f, getContext())});
        bottomAnimator.setDuration(300);
        bottomAnimator.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator bottomAlphaAnimator = ObjectAnimator.ofFloat(bottomContainer, "alpha", new float[]{1f, 0});
        bottomAlphaAnimator.setDuration(300);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alphaObjectAnimator, rootViewAlphaAnimator, bottomAnimator, bottomAlphaAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Android also calls onAnimationEnd after a cancel, so the hide event is posted
                // whether the set finishes or is cancelled.
                Sly.Companion.postMessage(new HideRecordHomeEvent());
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
    }

    /**
     * Reverses animateOutHome for the camera button and bottomContainer only. rootView's alpha is
     * not animated here, so it keeps whatever value it already has.
     */
    public final void animateInHome() {
        ObjectAnimator alphaObjectAnimator = ObjectAnimator.ofFloat(shootCameraView, "alpha", new float[]{0, 1f});
        alphaObjectAnimator.setDuration(300);

        ObjectAnimator bottomAnimator = ObjectAnimator.ofFloat(bottomContainer, "translationY", new float[]{DensityUtils.dip2px(374f, getContext()), 0});
        bottomAnimator.setDuration(300);
        bottomAnimator.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator bottomAlphaAnimator = ObjectAnimator.ofFloat(bottomContainer, "alpha", new float[]{0, 1f});
        bottomAlphaAnimator.setDuration(300);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alphaObjectAnimator, bottomAnimator, bottomAlphaAnimator);
        animatorSet.start();
    }
}

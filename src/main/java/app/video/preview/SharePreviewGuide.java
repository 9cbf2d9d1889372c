/*
 * Runs two first-use hints over a vertical pager of video previews. The first is a slide-up
 * overlay added to the window's decor view on the first visit. The second appears once a video has
 * played for 3 seconds: an animated share button, shown as a wide one-shot tip the first time and
 * as a looping share icon afterwards. guideStep carries the progress, and two preference flags let
 * a later launch skip hints already seen. The page-change callback keeps isPageScrolling current
 * so that onItemVisible does nothing mid-swipe. Callers feed onItemVisible repeatedly with the
 * playing video's id and elapsed time, call onVideoHidden when a video leaves view, and call
 * release when the screen closes.
 */
package app.video.preview;

import android.text.TextUtils;
import android.util.LayoutDirection;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.ai.fly.video.R;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import app.common.util.PrefsUtil;

import androidx.core.text.TextUtilsCompat;

import app.util.DensityUtil2;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 视频预览Guide
 */
public class SharePreviewGuide {

    public SVGAParser svgaParser;
    // 是否显示过分享引导Tips
    public boolean shareGuideShown = false;
    // Fragment是否正在滑动，切换页面
    public boolean isPageScrolling = false;
    public boolean active = false;

    public FragmentActivity activity;
    public ViewPager2 viewPager;

    public long currentVideoId = -1;

    /**
     * Ids of videos that have already left view once; the share hint does not run on them again
     * while this object lives.
     */
    public Set<Long> shownVideoIds = new HashSet<>();

    public SVGAImageView shareImage;
    public SVGADrawable cachedDrawable;
    // 播放引导动画阶段
    // 0: 滑动视频引导 1：滑动视频引导动画播放中 2：1已播放完毕消失 3：等待分享引导 4：首次分享引导动画播放中 5：分享引导已显示过，播放分享动画
    public int guideStep = 0;
    public View guideView;

    public SharePreviewGuide(FragmentActivity activity, ViewPager2 viewPager, String videoSource) {
        this.activity = activity;
        boolean hasSlideUpGuide = PrefsUtil.getBoolean(R.string.pref_key_first_preview_slide_up, false);
        shareGuideShown = PrefsUtil.getBoolean(R.string.pref_key_first_preview_share_guide, false);
        active = true;
        this.viewPager = viewPager;
        viewPager.registerOnPageChangeCallback(pageChangeListener);
        // With the slide-up hint already recorded, the guide starts at step 3, so only the share
        // hint remains.
        if (hasSlideUpGuide) {
            guideStep = 3;
            PrefsUtil.put(R.string.pref_key_first_preview_slide_up, true);

        }
        svgaParser = new SVGAParser(activity);
    }

    public ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // 0为未滑动状态，1：表示在拖拽中，2：表示fling动作（手指抬起后仍然有滑动的动作）
            isPageScrolling = state != 0;
        }
    };

    private void applyDrawable(SVGAImageView tmpImage, ViewGroup.LayoutParams lp, SVGADrawable drawable) {
        cachedDrawable = drawable;
        tmpImage.setLayoutParams(lp);
    }

    /**
     * Returning true consumes the touch so it does not reach the views under the overlay; any
     * touch closes the hint.
     */
    private boolean onGuideTouch(View view, MotionEvent motionEvent) {
        dismissGuide();
        return true;
    }

    public void release() {
        if (viewPager != null) {
            viewPager.unregisterOnPageChangeCallback(pageChangeListener);
        }
        shareImage = null;
        dismissGuide();
        resetShareImage();
    }

    /**
     * Stops any share animation and returns the button to its 44dp width and static icon, undoing
     * tryShowShareTips.
     */
    public final void resetShareImage() {
        //      移除分享引导标示
        if (shareImage != null) {
            if (shareImage.isAnimating()) {
                shareImage.stopAnimation();
            }
            ViewGroup.LayoutParams lp = shareImage.getLayoutParams();
            lp.width = DensityUtil2.dipToPx(44);
            shareImage.setLayoutParams(lp);
            shareImage.setImageResource(R.drawable.video_preview_share);
        }
    }

    public final void dismissGuide() {
        // The step moves to 2 on every call, even with no overlay attached; the getParent check
        // means a repeated call removes nothing.
        guideStep = 2;
        if (guideView != null && guideView.getParent() != null) {
            SVGAImageView guideImg = guideView.findViewById(R.id.guide_img);
            if (guideImg.isAnimating()) {
                guideImg.stopAnimation();
            }
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            decorView.removeView(guideView);
        }
    }

    public void onItemVisible(SVGAImageView share, long videoId, int duration, boolean show) {
        if (!active || isPageScrolling) {
            return;
        }
        // A different id means a new page. The old share view is restored, the new one is bound,
        // and any step past 0 drops back to 3 so the share hint can run on this video. The call
        // then returns, so the next call with the same id does the real work.
        if (currentVideoId != videoId) {
            resetShareImage();
            shareImage = share;
            currentVideoId = videoId;
            resetShareImage();
            if (guideStep != 0) {
                guideStep = 3;
            }
            return;
        }

        // Step 0 shows the slide-up overlay at once, without the 3 second wait; the step then
        // stays 1 until dismissGuide sets 2.
        if (guideStep == 0) {
            // 首次到达
            guideStep = 1;
            // 显示滑动引导
            PrefsUtil.put(R.string.pref_key_first_preview_slide_up, true);
            showSlideUpGuide();
            return;
        }

        // 仅在游行引导结束之后引导分享
        // 3s 以后才引导分享
        if (duration < 3000) {
            // A duration of 2999 ms returns here, while 3000 ms goes on.
            return;
        }

        // Steps 1, 4 and 5 mean an animation is already running. Step 2 passes this check but does
        // nothing below, since only step 3 starts the share hint.
        if (guideStep == 1 || guideStep == 4 || guideStep == 5) {
            return;
        }

        if (shownVideoIds.contains(currentVideoId)) {
            return;
        }

        // The first share hint ever uses the wide tip (step 4) and records it in preferences;
        // later ones use the looping icon (step 5). With show false the step still advances, so
        // this video gets no hint.
        if (guideStep == 3) {
            if (!shareGuideShown) {
                shareGuideShown = true;
                PrefsUtil.put(R.string.pref_key_first_preview_share_guide, true);
                guideStep = 4;
            } else {
                guideStep = 5;
            }
            if (show) {
                tryShowShareTips(share, guideStep == 4);
            }
        }
    }

    /** The user opened the share sheet: the share guide has done its job and is not shown again. */
    public void onShareClick() {
        shareGuideShown = true;
        PrefsUtil.put(R.string.pref_key_first_preview_share_guide, true);
        // Steps 4 and 5 mean the share view is animating, so it is put back to the plain button.
        if (guideStep == 4 || guideStep == 5) {
            resetShareImage();
        }
    }

    public void onVideoHidden() {
        if (currentVideoId != -1) {
            // Recording the id keeps the share hint from running again if the user pages back to
            // this video.
            shownVideoIds.add(currentVideoId);
        }
        if (guideStep == 4 || guideStep == 5) {
            resetShareImage();
        }
    }

    public final void tryShowShareTips(SVGAImageView share, boolean tips) {
        share.stopAnimation();
        ViewGroup.LayoutParams lp = share.getLayoutParams();
        final String svga;
        final int width;
        // The tip variant plays once at 147dp and picks a right-to-left asset for RTL locales; the
        // icon variant loops forever (-1) at 44dp.
        if (tips) {
            int layoutDirection = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault());
            if (layoutDirection == LayoutDirection.RTL) {
                svga = "video_share_tips_rtl.svga";
            } else {
                svga = "video_share_tips.svga";
            }
            share.setLoops(1);
            width = DensityUtil2.dpToPx(147);
        } else {
            share.setLoops(-1);
            width = DensityUtil2.dpToPx(44);
            svga = "video_whatsapp_share.svga";
        }
        share.setClearsAfterStop(false);
        lp.width = width;
        // lp is the view's own params object, already widened above. For the tip it is reapplied
        // only once the asset is decoded, so the button widens together with the animation.
        if (tips) {
            loadSvga(share, svga, drawable -> {
                share.setLayoutParams(lp);
            });
        } else {
            // The looping icon reuses the drawable cached by applyDrawable after its first decode
            // instead of parsing the asset again.
            if (cachedDrawable != null) {
                share.setImageDrawable(cachedDrawable);
                share.startAnimation();
            } else {
                loadSvga(share, svga, drawable -> {
                    applyDrawable(share, lp, drawable);
                });
            }
        }
    }

    public final void showSlideUpGuide() {
        // Inflated without a parent and added to the decor view, so the overlay sits above the
        // activity's content; after three loops, onFinished removes it through dismissGuide.
        guideView = LayoutInflater.from(activity).inflate(R.layout.video_preview_guide, null);
        SVGAImageView guideImg = guideView.findViewById(R.id.guide_img);
        TextView guideTv = guideView.findViewById(R.id.guide_tv);
        guideTv.setText(R.string.preview_slide_up_guide);
        guideImg.setLoops(3);
        guideImg.setCallback(new SVGACallback() {
            @Override
            public void onFinished() {
                dismissGuide();
            }

            @Override
            public void onStep(int i, double v) {

            }

            @Override
            public void onRepeat() {

            }

            @Override
            public void onPause() {

            }
        });
        guideView.setOnTouchListener((view, motionEvent) -> onGuideTouch(view, motionEvent));
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(guideView);
        String svga = "slide_up_guide.svga";
        loadSvga(guideImg, svga, null);
    }


    /**
     * Decoding is asynchronous. On success the consumer runs before the drawable is set and
     * started, and a parse error leaves the view unchanged. A null view or empty asset name does
     * nothing.
     */
    public final void loadSvga(SVGAImageView view, String assetName, DrawableConsumer consumer) {
        if (view != null && !TextUtils.isEmpty(assetName)) {
            svgaParser.decodeFromAssets(assetName, new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(@org.jetbrains.annotations.NotNull SVGAVideoEntity svgaVideoEntity) {
                    SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                    if (view == null) {
                        return;
                    }
                    if (consumer != null) {
                        consumer.accept(drawable);
                    }
                    view.setImageDrawable(drawable);
                    view.startAnimation();
                }

                @Override
                public void onError() {

                }
            });
        }
    }

    public interface DrawableConsumer {
        void accept(SVGADrawable drawable);
    }
}

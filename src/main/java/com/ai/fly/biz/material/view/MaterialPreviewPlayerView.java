/*
 * Wraps StandardVodView for material previews. It shows the loading indicator at creation, routes
 * taps to the view action, and shows the start button again on pause. An optional UrlChecker, set
 * through setVideoPlayerViewCallBack, takes over the auto-retry decision on playback errors. All
 * constructors chain to the three-argument one.
 */
package com.ai.fly.biz.material.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dralavo.vod.ui.StandardVodView;

import app.video.UrlChecker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MaterialPreviewPlayerView extends StandardVodView {

    /**
     * While this is null, error retries use the superclass decision.
     */
    private UrlChecker videoPlayerViewCallBack;


    public MaterialPreviewPlayerView(@NotNull Context context) {
        this(context, null);

    }

    public MaterialPreviewPlayerView(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialPreviewPlayerView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Starts in the loading look, so the preview shows progress before the first frame.
        if (getPbLoadingView() != null) {
            getPbLoadingView().setVisibility(VISIBLE);
        }
    }


    @Override
    public void onClick(@Nullable View v) {
        if (v == getStartView()) {
            if (getViewAction() != null) {
                getViewAction().onStartClick(getStartView());
            }
        } else if (v == getErrorImageView()) {
            if (getViewAction() != null) {
                getViewAction().onErrorClick(getErrorImageView());
            }
        } else if (v == getTextureParent()) {
            if (getViewAction() != null) {
                getViewAction().onStartClick(getStartView());
            }
            if (getViewAction() != null) {
                getViewAction().onTextureClick(getTextureParent());
            }
        }
    }

    @Override
    public boolean onErrorAutoRetry(@NotNull String url, int playCount, int errCode) {
        if (this.videoPlayerViewCallBack == null) {
            return super.onErrorAutoRetry(url, playCount, errCode);
        }
        // The checker's answer is returned as the retry decision. Setting the checker back to null
        // restores the default.
        return videoPlayerViewCallBack.isValidUrl(url, playCount, errCode);
    }


    @Override
    public void onVideoPause() {
        super.onVideoPause();
        // Shows the start button again so a paused preview can be resumed by tapping it.
        if (getStartView() != null) {
            getStartView().setVisibility(VISIBLE);
        }
    }


    public void setVideoPlayerViewCallBack(UrlChecker videoPlayerViewCallBack) {
        this.videoPlayerViewCallBack = videoPlayerViewCallBack;
    }
}

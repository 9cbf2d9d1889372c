package com.ai.fly.biz.material.edit;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ai.fly.biz.material.view.MaterialPreviewPlayerView;
import com.bi.basesdk.pojo.PreviewVideos;
import com.bumptech.glide.Glide;

import java.io.Serializable;

import app.jalvevan.Lifecycle2;
import app.video.cache.api.PlayerConfig;
import app.video.cache.player.VideoPlayer;
import app.video.channel.VideoSelector;

/**
 * Shows a template's preview before it is edited, or an exported result: the cover picture, and
 * the preview video played over it (the best format of the preview videos, else the video path).
 * With {@link Option#setJustForImagePreview} only the picture is shown.
 */
public class MaterialPreviewFragment extends Fragment implements Lifecycle2 {

    private static final String ARG_VIDEO_PATH = "arg_video_path";
    private static final String ARG_COVER_URL = "arg_cover_url";
    private static final String ARG_OPTION = "arg_option";
    private static final String ARG_PREVIEW_VIDEOS = "arg_preview_videos";

    /** How the preview is shown. */
    public static class Option implements Serializable {
        private boolean justForImagePreview;
        private boolean resultPage;

        public void setJustForImagePreview(boolean justForImagePreview) {
            this.justForImagePreview = justForImagePreview;
        }

        public boolean isJustForImagePreview() {
            return justForImagePreview;
        }

        /** True on the result page, where the video is a local export. */
        public void setResultPage(boolean resultPage) {
            this.resultPage = resultPage;
        }

        public boolean isResultPage() {
            return resultPage;
        }
    }

    private VideoPlayer player;
    private MaterialPreviewPlayerView playerView;

    public static MaterialPreviewFragment newInstance(String videoPath, String coverUrl, Option option) {
        return newInstanceWithVideos(videoPath, coverUrl, option, null);
    }

    public static MaterialPreviewFragment newInstanceWithVideos(String videoPath, String coverUrl, Option option, PreviewVideos previewVideos) {
        MaterialPreviewFragment fragment = new MaterialPreviewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_VIDEO_PATH, videoPath);
        args.putString(ARG_COVER_URL, coverUrl);
        args.putSerializable(ARG_OPTION, option);
        args.putSerializable(ARG_PREVIEW_VIDEOS, previewVideos);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        Option option = (Option) args.getSerializable(ARG_OPTION);
        String coverUrl = args.getString(ARG_COVER_URL);
        String videoPath = args.getString(ARG_VIDEO_PATH);
        PreviewVideos videos = (PreviewVideos) args.getSerializable(ARG_PREVIEW_VIDEOS);

        ImageView cover = new ImageView(inflater.getContext());
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        root.addView(cover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // An image-only preview shows the picture; without a cover URL it shows the video path's
        // first frame as Glide decodes it.
        String picture = !TextUtils.isEmpty(coverUrl) ? coverUrl : videoPath;
        if (!TextUtils.isEmpty(picture)) {
            Glide.with(this).load(picture).into(cover);
        }

        boolean hasVideo = !TextUtils.isEmpty(videoPath) || (videos != null
                && (!TextUtils.isEmpty(videos.getH264()) || !TextUtils.isEmpty(videos.getH265()) || !TextUtils.isEmpty(videos.getAv1())));
        if ((option == null || !option.isJustForImagePreview()) && hasVideo) {
            playerView = new MaterialPreviewPlayerView(inflater.getContext());
            root.addView(playerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            player = new VideoPlayer(inflater.getContext(), new PlayerConfig().toPlayerOptions());
            player.attachView(playerView.getTextureParent(), new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            player.setPlayerListener(playerView);
            playerView.setViewAction(player);
            VideoSelector.INSTANCE.selectVideo(player, videoPath, null, videos);
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            player.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        close();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        release();
    }

    /** Stops the player and frees it; the preview shows its picture only from then on. */
    @Override
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** Pauses the video (e.g. while an ad or a dialog covers the page). */
    @Override
    public void close() {
        if (player != null) {
            player.pause();
        }
    }
}

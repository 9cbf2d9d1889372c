/*
 * Shows a strip of video thumbnails under the editor so the user can pick a cover frame. When the
 * view is created, initCoverBar sizes the strip to the video duration, has the view model capture
 * as many shots as getFrameCount says fit across the screen, and moves the player to the cover
 * timestamp stored in the current draft. Dragging the strip seeks the player there and pauses it,
 * so the preview shows the frame under the handle. The panel and draft controllers come from the
 * EditActivityFragment base and are used for duration, seeking, pausing and the stored cover time.
 */
package app.publish;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.VideoRecordConstants;
import com.bi.minivideo.main.camera.edit.view.CoverSelectBar;
import com.bi.minivideo.main.camera.edit.viewmodel.VideoEditViewModel;
import com.bi.minivideo.main.camera.model.CameraModel;
import com.bi.minivideo.opt.RecordPrivate;
import com.yy.mobile.util.log.MLog;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import f.s.layout.ScreenUtils;
import app.video.context.ViewModelFactory;
import app.video.effect.ui.base.EditActivityFragment;

import java.util.List;

import app.log.Logger;

public class CoverSelectFragment extends EditActivityFragment {

    public CoverSelectBar coverBar;

    public VideoEditViewModel viewModel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MLog.info("VideoCoverSelectedFragment", "onCreateView");
        return inflater.inflate(R.layout.fragment_video_cover_selected, container, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        MLog.info("VideoCoverSelectedFragment", "onViewCreated");
        // The cover bar is set up before the superclass call, so the bar and view model exist by
        // the time it runs.
        initCoverBar(view);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void initCoverBar(View view) {
        coverBar = view.findViewById(R.id.coverSelector);
        // The bar's range is the video duration, so its progress values are timestamps that can be
        // passed straight to seekTo.
        coverBar.setMax(getEditPanelController().getDuration());
        coverBar.setOnSeekBarChangeListener((progress, fromUser) -> seekAndPause(progress, fromUser));


        final ViewModelFactory factory = ViewModelFactory.getInstance();
        viewModel = ViewModelProviders.of(this, factory)
                .get(VideoEditViewModel.class);
        // The view model is given the current draft id and draft controller before any shots are
        // captured.
        viewModel.setupDraft(CameraModel.getInstance().getDraftId(), getEditDraftController());
        int coverCount = getFrameCount();
        // Asks for exactly the count from getFrameCount, and the returned paths are handed to the
        // bar in the order received.
        List<String> path = viewModel.captureVideoShots(coverCount);
        coverBar.addBitmapPaths(path);

        // Reads the draft's stored cover timestamp so the player and the bar both open on the
        // previously chosen cover.
        long draftId = getEditDraftController().getCurDraftId();
        RecordPrivate privateInfo = getEditDraftController().getDraftDao().getRecordPrivate(draftId);
        getEditPanelController().seekTo(privateInfo.mCoverTimeStamp);
        getEditPanelController().pause();
        coverBar.setProgress(privateInfo.mCoverTimeStamp);
    }

    private void seekAndPause(long progress, boolean fromUser) {
        // Only changes with fromUser true move the player; other progress changes leave the player
        // where it is.
        if (fromUser) {
            getEditPanelController().seekTo(progress);
            getEditPanelController().pause();
        }
    }

    public final int getFrameCount() {
        //按帧的宽高比计算封面条需要切多少帧，保证封面不会被拉伸变形
        int totalSpace = ScreenUtils.INSTANCE.getScreenWidth() - getResources().getDimensionPixelOffset(R.dimen.edit_cover_margin_h) * 2;
        // Each thumbnail is taken as 0.66 times the strip height wide, which keeps frames from
        // being stretched.
        float frameWidth = getResources().getDimensionPixelOffset(R.dimen.edit_cover_frame_height) * 0.66f;
        // Adding 0.5 before the int cast rounds to the nearest count; e.g. 1020 px over 99 px
        // frames is 10.30, giving 10.
        int coverCount = (int) ((float) totalSpace / frameWidth + 0.5f);
        // The count is capped at the recording frame rate and raised to at least 5, so a narrow
        // screen still shows five frames.
        if (coverCount > VideoRecordConstants.frameRate) {
            coverCount = VideoRecordConstants.frameRate;
        } else if (coverCount < 5) {
            coverCount = 5;
        }
        Logger.info("VideoCoverSelectedFragment", "FrameCount : " + coverCount);
        return coverCount;
    }

}

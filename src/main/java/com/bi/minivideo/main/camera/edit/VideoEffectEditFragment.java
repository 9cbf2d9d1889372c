/*
 * Edit panel with a horizontal list of entrance items, a frame seek bar and a play button, all
 * tied to the hosting edit activity. Entrance data comes from a VideoEditViewModel scoped to the
 * activity and is pushed into the brick list whenever it changes; clicking an item switches the
 * activity's mode. As a PlayerListener, it keeps the seek bar and the play icon in step with
 * playback, while user drags and the play button drive the activity's edit panel controller.
 * onCreate must run before onViewCreated, because the view setup uses the view model.
 */
package com.bi.minivideo.main.camera.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bi.baseui.videoseekbar.VideoFrameSeekBar;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.edit.model.EntranceItem;
import com.bi.minivideo.main.camera.edit.viewmodel.SaveLocalViewModel;
import com.bi.minivideo.main.camera.edit.viewmodel.VideoEditViewModel;
import com.yy.mobile.util.log.MLog;

import app.video.context.ViewModelFactory;
import app.core.naming.ClickUtils;
import app.video.effect.ui.base.EditActivityFragment;
import app.publish.PlayerListener;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import yang.brickfw.BrickInfo;
import yang.brickfw.BrickRecyclerView;
import yang.brickfw.OnBrickItemClick;

public class VideoEffectEditFragment extends EditActivityFragment
        implements PlayerListener, View.OnClickListener {

    public VideoFrameSeekBar seekBar;
    public ImageView playButton;
    public VideoEditViewModel viewModel;
    public BrickRecyclerView brickView;
    public CompositeDisposable disposables = new CompositeDisposable();
    private static final String TAG = "VideoEffectEditFragment";

    /**
     * Only changes flagged as coming from the user seek the player through the edit panel
     * controller.
     */
    private void onSeekBarChanged(long progress, boolean fromUser) {
        if (fromUser) {
            getEditPanelController().seekTo(progress);
        }
    }

    private void onEntranceDataLoaded(List<EntranceItem> entranceItems) {
        updateBrickData(entranceItems);
    }

    /**
     * Routes brick events to this fragment, which is how the entranceItem click handler below gets
     * called; default item animations are turned off.
     */
    public final void initBrick(View view) {
        MLog.info(TAG, "initBrick");
        brickView = view.findViewById(R.id.brick);
        brickView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        brickView.setEventHandler(this);
        brickView.setDefaultAnimator(false);
    }

    /**
     * Runs on every onPrepared, so the maximum follows the controller's current duration.
     */
    public void initSeekBar() {
        seekBar.setMax(getEditPanelController().getDuration());
        seekBar.setOnSeekBarChangeListener((current, isFromUser) -> onSeekBarChanged(current, isFromUser));
    }

    @OnBrickItemClick("entranceItem")
    public void onEntranceItemClick(BrickInfo brickInfo, View view) {

        // A click is dropped when no edit activity is available or when it follows the previous
        // one too quickly.
        if (getEditActivity() == null || ClickUtils.isFastClick()) {
            MLog.info(TAG, "Skip! Invalid Click: " +view);
            return;
        }

        EntranceItem entranceItem = (EntranceItem) brickInfo.getExtra();
        MLog.info(TAG, "onEntranceItemClick: " + entranceItem);
        // Music items switch to mode 2; all other items switch to mode 1 with their URL and id,
        // and are then reported.
        if (entranceItem.isMusic()) {
            getEditActivity().changeMode(2);
        } else {
            getEditActivity().changeMode(1, entranceItem.uedUrl, entranceItem.id);
            reportEntrance(entranceItem.id);
        }
    }

    /**
     * Only ids 1, 2 and 4 are reported, each with its own code; any other id sends nothing.
     */
    public final void reportEntrance(int id) {

        switch (id) {
            case 1:
                getEditActivity().reportEvent("14105", "0001");
                break;
            case 2:
                getEditActivity().reportEvent("14105", "0003");
                break;
            case 4:
                getEditActivity().reportEvent("14105", "0002");
                break;
        }
    }

    /**
     * Replaces the whole list with items of the single type "entranceItem", the same name the
     * click handler listens for.
     */
    public final void updateBrickData(List<EntranceItem> list) {
        MLog.info(TAG, "updateBrickData [size:%d]", list.size());
        brickView.setSingleTypeData("entranceItem", list);
    }

    @Override
    public void onPrepared() {
        initSeekBar();
    }

    @Override
    public void onProgress(long current, long max) {
        seekBar.setProgress(current);
    }

    @Override
    public void onPlayPaused() {
        playButton.setImageResource(R.drawable.edit_ico_play);
    }

    @Override
    public void onPlayStarted() {
        playButton.setImageResource(R.drawable.edit_ico_pause);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        MLog.info(TAG, "onHiddenChanged" + hidden);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        MLog.info(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // 入口数据

        initBrick(view);
        seekBar = view.findViewById(R.id.edit_progress);
        // 截图数据
        viewModel.loadCaptureShots();
        // Reads whatever capture shots the view model holds right after asking it to load them;
        // both viewModel and seekBar are needed, so this runs after the seek bar lookup.
        addBitmapPaths();
        viewModel.reloadEntranceConfig();
        playButton = view.findViewById(R.id.edit_play_btn);
        playButton.setOnClickListener(this);
    }

    public void addBitmapPaths() {
        if (viewModel != null && seekBar != null) {
            List<String> paths = viewModel.getCaptureShots().getValue();
            seekBar.addBitmapPaths(paths);
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        MLog.info(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.edit_play_btn) {
            MLog.info(TAG, "play");
            if (getEditPanelController().isPlaying()) {
                getEditPanelController().pause();
                playButton.setImageResource(R.drawable.edit_ico_play);
            } else {
                getEditPanelController().resume();
                playButton.setImageResource(R.drawable.edit_ico_pause);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        MLog.info(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Scoping to the edit activity shares this view model and its data with the activity's
        // other users; observing with this fragment as owner stops updates once the fragment is
        // destroyed.
        viewModel = ViewModelProviders.of(getEditActivity(), ViewModelFactory.getInstance()).get(VideoEditViewModel.class);
        viewModel.getEntranceItems().observe(this, list -> onEntranceDataLoaded(list));
        SaveLocalViewModel saveLocalViewModel = ViewModelProviders.of(getEditActivity()).get(SaveLocalViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MLog.info(TAG, "onCreateView");
        return inflater.inflate(R.layout.fragment_video_effect_edit, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }

    @Override
    public void onRenderStarted() {}
}

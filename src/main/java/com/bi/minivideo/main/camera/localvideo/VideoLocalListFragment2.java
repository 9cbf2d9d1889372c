/*
 * Shows the device's local videos in a four-column grid and lets the user pick several of them
 * into a MultiClipViewModel scoped to the host activity. onCreateView subscribes to Sly, asks the
 * camera core for a first list, sets the selection cap from ClipCounter, and either fills the
 * adapter with that list at once or shows a loading animation until onQueryLocalVideos pages
 * arrive. The adapter calls back through the ItemListener methods: previewItem validates and adds
 * a LocalInfo, toggleSelect removes one and repaints the affected cells, and getSelectIndex gives
 * each cell its 1-based order in the selection. onItemRemove routes removal events through
 * toggleSelect, and onDestroy unsubscribes and releases the camera core.
 */
package com.bi.minivideo.main.camera.localvideo;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bi.baseui.widget.WrapGridLayoutManager;
import com.bi.minivideo.camera.LocalMediaInfo;
import com.bi.minivideo.data.core.ICameraCore;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.localvideo.event.ICameraClient_onQueryLocalVideos_EventArgs;
import com.bi.minivideo.main.camera.localvideo.event.IVideoItemRemoveEvent;
import com.bi.minivideo.main.camera.localvideo.multiclip.LocalInfo;
import com.bi.utils.HiicatReporter;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.FileUtil;
import com.yy.mobile.util.log.MLog;

import app.ui.dialog.AppBaseFragment;
import app.picker.ui.decoration.SpaceItemDecoration;
import app.util.permission.ToastUtil;
import app.camera.CameraCoreApi;
import app.media.ffmpeg.MultiClipViewModel;
import app.video.local.VideoGridAdapter;
import app.video.local.MediaInfoUtils;
import app.filecache.MediaStoreHelper;
import app.media.ffmpeg.ClipCounter;
import app.model.ZalsaZaMediaInfo;
import tools.base.util.media.MediaSizeUtils;
import app.util.DensityUtil2;
import app.log.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import kotlinx.coroutines.CoroutineScope;

import tv.athena.annotation.MessageBinding;
import tv.athena.core.axis.Axis;
import tv.athena.core.sly.Sly;
import tv.athena.util.taskexecutor.CoroutinesTask;

/**
 * 本地视频列表
 */
public class VideoLocalListFragment2 extends AppBaseFragment implements VideoGridAdapter.ItemListener {

    private static final String TAG = "VideoLocalListFragment2";

    public RecyclerView albumGrid;
    public LottieAnimationView loadProgress;
    /**
     * Set true when the first query returns items, then overwritten by each onQueryLocalVideos
     * event's end flag.
     */
    public boolean isEnd = false;
    /**
     * List returned by the first queryVideos call; later pages go to the adapter, not into this
     * list, and its emptiness decides in onQueryLocalVideos whether the not-found tip is shown.
     */
    public List<LocalMediaInfo> videos;
    public VideoGridAdapter adapter;
    /**
     * Passed to the first queryVideos call and cleared at the end of onCreateView, so a recreated
     * view in the same fragment instance queries with false.
     */
    public boolean firstLoad = true;
    public View rootView;
    /**
     * Replaced in onCreateView by a ClipCounter value; the adapter receives it, and previewItem
     * and toggleSelect compare selection counts against it.
     */
    public int maxSelectCount = 10;// 需要获取

    /**
     * 创建实例
     *
     * @return VideoLocalListFragment2
     */
    public synchronized static VideoLocalListFragment2 newInstance() {
        VideoLocalListFragment2 videoLocalListFragment2 = new VideoLocalListFragment2();
        return videoLocalListFragment2;
    }

    /**
     * Scoped to the activity, so the selection lists it holds are not tied to this fragment's
     * lifetime.
     */
    public MultiClipViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View resultView = inflater.inflate(R.layout.fragment_video_local_list_new, container, false);
        this.rootView = resultView;
        Bundle args = getArguments();
        if (args != null) {
            args.getBoolean("IS_ROOT_FRAGMENT", true);
        }

        // The scan's pages and the removals reach onQueryLocalVideos/onItemRemove through Sly.
        Sly.Companion.subscribe(this);
        CameraCoreApi cameraCore = (CameraCoreApi) Axis.Companion.getService(ICameraCore.class);
        videos = cameraCore.queryVideos(firstLoad);
        viewModel = ViewModelProviders.of(getActivity()).get(MultiClipViewModel.class);
        // When clips can still be added only videos count toward the cap, otherwise the cap covers
        // every selected item; the same switch picks the counter used by previewItem and
        // toggleSelect.
        if (viewModel.isCanAddClip()) {
            maxSelectCount = ClipCounter.INSTANCE.videoCount();
        } else {
            maxSelectCount = ClipCounter.INSTANCE.totalCount();
        }

        // Both init calls need rootView set, and initRecyclerView also needs viewModel and
        // maxSelectCount chosen, because the adapter is built with them.
        initProgressView();
        initRecyclerView();
        MLog.info(TAG, "VideoLocalListFragment mVideos=" + videos.size());
        // With an empty first result the spinner stays up until an onQueryLocalVideos event hides
        // it; a non-empty result is shown at once and marked as ended.
        if(FP.empty(videos)) {
            showLoading();
        } else {
            adapter.replaceItems(videos);
            isEnd = true;
            hideLoading();
        }
        firstLoad = false;
        return resultView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Sly.Companion.unSubscribe(this);
        CameraCoreApi cameraCore = (CameraCoreApi) Axis.Companion.getService(ICameraCore.class);
        cameraCore.release();
    }

    public final void initProgressView() {
        loadProgress = rootView.findViewById(R.id.load_progress);
    }

    public final void initRecyclerView() {
        albumGrid = rootView.findViewById(R.id.album_grid);
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(DensityUtil2.dp2px(2.0F), 0);
        spaceItemDecoration.setDrawLeft(false);
        spaceItemDecoration.setDrawTop(false);

        albumGrid.addItemDecoration(spaceItemDecoration);
        albumGrid.setLayoutManager(new WrapGridLayoutManager(getContext(), 4));
        // The fragment is passed as ItemListener, so cell taps come back to previewItem and
        // toggleSelect; the selection cap is fixed into the adapter at this point.
        adapter = new VideoGridAdapter(this, viewModel, maxSelectCount, 2, this);
        albumGrid.setAdapter(adapter);
    }

    public final boolean containsPath(String path) {
        // Matches paths exactly, while getSelectIndex and toggleSelect's repaint loop match by
        // suffix.
        for (LocalInfo localInfo : viewModel.getVideoList().getValue()) {
            if(localInfo.getPath().equals(path)) {
                return true;
            }
        }
        return false;
    }

    public void scrollToTopAndRefresh() {
        if (!isAdded()) {
            return;
        }
        // Refresh runs before the scroll; it returns early when the adapter is null.
        refreshLocalVideos();
        albumGrid.scrollToPosition(0);
    }

    @MessageBinding
    public void onQueryLocalVideos(ICameraClient_onQueryLocalVideos_EventArgs args) {
        isEnd = args.getIsEnd();
        List<LocalMediaInfo> newVideos = args.getLocalMediaInfos();
        MLog.info(TAG, "onQueryLocalVideos result = " + videos.size() + ",isEnd=" + isEnd);
        // Emptiness is checked on the list kept from onCreateView, not on the page just received;
        // while that list is empty the page is not added and the not-found tip is shown.
        if (FP.empty(this.videos)) {
            int tipsResId = R.string.local_video_not_found;
            showStatus(0, tipsResId);
        } else {
            hideStatus();
            if (newVideos != null && !newVideos.isEmpty()) {
                MLog.debug(TAG, "onQueryLocalVideos %s", newVideos.size());
                if (adapter != null) {
                    System.currentTimeMillis();
                    adapter.addItems(newVideos);
                }
            }

        }
        // The spinner is hidden after every event, whether or not items were added.
        hideLoading();
    }

    public void refreshLocalVideos() {

        if (!isAdded()) {
            return;
        }

        if (adapter != null) {
            int itemsCount = adapter.getItemCount();

            // With items already shown, only their bindings are refreshed, scheduled on the main
            // thread 300 ms later with payload 1; e.g. 40 items repaint positions 0 to 39 without
            // a new query.
            if (itemsCount > 0) {
                CoroutinesTask refreshItems = new CoroutinesTask<>(scope -> refreshItems(itemsCount, scope));
                refreshItems.runOn(CoroutinesTask.MAIN);
                refreshItems.runDelay(300L);
            } else {
                // With an empty grid a full rescan is started, and the spinner follows whether the
                // core reports it is still loading.
                CameraCoreApi cameraCore = (CameraCoreApi) Axis.Companion.getService(ICameraCore.class);
                if (cameraCore == null) {
                    return;
                }
                //刷新时，不基于上一次取值的位置取，而是扫描全部的列表
                cameraCore.queryVideos(true);
                if (cameraCore.isLoadingVideo()) {
                    showLoading();
                } else {
                    hideLoading();
                }
            }
        }

    }

    @Override
    public boolean isMultiSelect() {
        return true;
    }

    @Override
    public boolean isSelected(String path) {
        // Empty paths and a fragment with no activity report unselected.
        if(FP.empty(path)) {
            return false;
        }

        if(getActivity() == null) {
            return false;
        }
        return containsPath(path);
    }

    @Override
    public void toggleSelect(@NotNull LocalMediaInfo localMediaInfo, int position, @Nullable Iterator<? extends LocalMediaInfo> itr) {
        String path = localMediaInfo.path;

        MLog.info("VideoLocalListFragment2", "unselectedVideo path=" + path);
        if(getActivity() == null) {
            return;
        }
        // Taken before the removal: if the count had reached maxSelectCount, the whole adapter is
        // rebound; below the cap only cells still matching a selection, plus the tapped one, are
        // repainted, because getSelectIndex order numbers shift once an earlier entry leaves the
        // list.
        boolean needRefresh = (viewModel.isCanAddClip() ? getSelectedVideoCount() : getTotalSelectedCount()) >= maxSelectCount;

        LocalInfo found = removeSelectedByPath(path);
        if(found != null) {
            if (needRefresh) {
                adapter.notifyDataSetChanged();
            } else {
                // Every grid item is compared with every remaining selection by suffix, so the
                // work grows with grid size times selection size.
                for (int i = 0; i < adapter.getItems().size(); i++) {
                    LocalMediaInfo local = adapter.getItems().get(i);
                    for (LocalInfo selectedVideo : viewModel.getVideoList().getValue()) {
                        if (local.path.endsWith(selectedVideo.getPath())) {
                            adapter.notifyItemChanged(i, 1);
                        }
                    }
                }

                adapter.notifyItemChanged(position, 1);
            }
            // The file is checked only after a removal; a file gone from disk is also dropped from
            // the grid, through the caller's iterator when one is given so the caller's loop over
            // adapter items stays valid, otherwise by position.
            boolean fileExist = FileUtil.isFileExist(path);
            if (!fileExist) {
                if (itr != null) {
                    itr.remove();
                    adapter.notifyItemRemoved(position);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.removeItem(position);
                }
            }
        }
    }

    @Override
    public void onFileMissing() {
        ToastUtil.showMessageRes(R.string.ssdk_share_file_not_exist);
    }

    @Override
    public int getSelectIndex(@NotNull String path) {
        // Returns the 1-based place of the first selected video whose path is a suffix of the
        // given path, or 0 when none matches or the list is empty; e.g. with selections a.mp4 then
        // b.mp4, a path ending in b.mp4 gives 2.
        List<LocalInfo> videos = viewModel.getVideoList().getValue();
        if (videos == null || videos.size() == 0) {
            return 0;
        }
        for (int i = 0; i < videos.size(); i++) {
            if (path.endsWith(videos.get(i).getPath())) {
                return i + 1;
            }
        }

        return 0;
    }

    public void showLoading() {
        // loadProgress is assigned by initProgressView, which must run before either show or hide.
        loadProgress.setVisibility(View.VISIBLE);
        loadProgress.playAnimation();
    }

    public void hideLoading() {
        loadProgress.setVisibility(View.GONE);
        loadProgress.pauseAnimation();
    }

    @MessageBinding
    public void onItemRemove(IVideoItemRemoveEvent event) {
        // TYPE_VIDEO is the same value this fragment gives its own LocalInfo entries (see
        // previewItem).
        if (event.getInfo().getType() == LocalInfo.TYPE_VIDEO) {
            // When the event's stored grid index still holds the same path, toggleSelect uses it
            // directly with no iterator; otherwise the grid is scanned and each match is toggled
            // with the live iterator, so a missing file is removed through iterator.remove.
            if (adapter.getItems().size() > event.getInfo().getIndex() && adapter.getItems().get(event.getInfo().getIndex()).path.equals(event.getInfo().getPath())) {
                toggleSelect(event.getInfo().getLocalMediaInfo(), event.getInfo().getIndex(), null);
            } else {
                // Starts at -1 and is incremented before next(), so it equals the position of lm
                // on each pass.
                int index = -1;
                Iterator<LocalMediaInfo> iterator = adapter.getItems().iterator();
                while (iterator.hasNext()) {
                    index++;
                    LocalMediaInfo lm = iterator.next();
                    if (lm.path.equals(event.getInfo().getPath())) {
                        toggleSelect(lm, index, iterator);
                    }
                }
            }
        } else {
            if (event.getList() != null) {
                for (LocalInfo videos : event.getList()) {
                    // For other event types, list entries with type 2 are repainted at their
                    // stored index.
                    if (videos.getType() == 2) {
                        adapter.notifyItemChanged(videos.getIndex(), 1);
                    }
                }
            }
        }
    }

    private Integer refreshItems(int itemsCount, CoroutineScope scope) {
        // Payload 1 matches the partial-update value used by the other notify calls here; the
        // returned 0 is only the task's result.
        adapter.notifyItemRangeChanged(0, itemsCount, 1);
        return 0;
    }

    public final LocalInfo removeSelectedByPath(String path) {
        // Removes the first exact-path match from the view model and returns it, or null when the
        // path was not selected, which makes toggleSelect do nothing.
        LocalInfo foundLocalInfo = null;

        for (LocalInfo localInfo : viewModel.getVideoList().getValue()) {
            if(localInfo.getPath().equals(path)) {
                foundLocalInfo = localInfo;
                break;
            }
        }
        if(foundLocalInfo != null) {
            viewModel.removeVideo(foundLocalInfo);
        }
        return foundLocalInfo;
    }

    public final int getSelectedVideoCount() {
        if (viewModel == null) {
            // Fetches the activity view model lazily in case this runs before onCreateView set it.
            viewModel = ViewModelProviders.of(getActivity()).get(MultiClipViewModel.class);
        }

        // Sum of the view model's own selected video count and the entries in its video list.
        return viewModel.getSelectedVideoCount() + viewModel.getVideoList().getValue().size();
    }

    public final int getTotalSelectedCount() {
        if (viewModel == null) {
            viewModel = ViewModelProviders.of(getActivity()).get(MultiClipViewModel.class);
        }
        // Counts the view model's selected count plus both the image and video lists; used when
        // clips cannot be added.
        return viewModel.getSelectedCount() + viewModel.getImageList().getValue().size() + viewModel.getVideoList().getValue().size();
    }

    @Override
    public void previewItem(@NotNull LocalMediaInfo localMediaInfo, long serverDuration, int position) {
        String path = localMediaInfo.path;
        MLog.info(TAG, "selectVideo path=" + path);
        if (getActivity() == null) {
            return;
        }

        // Checks run in order: codec, selection cap, file size, dimensions, then duplicates; each
        // failure returns without selecting, and all but the duplicate case show a toast.
        boolean isSupported = isVideoCodecSupported(path, localMediaInfo.uri);
        if (!isSupported) {
            ToastUtil.showMessage(getResources().getString(R.string.video_not_supported));
            return;
        }

        if (viewModel.isCanAddClip()) {
            if (getSelectedVideoCount() >= maxSelectCount) {
                ToastUtil.showMessage(getResources().getString(R.string.local_video_video_tips_d, maxSelectCount));
                return;
            }
        } else {
            if (getTotalSelectedCount() >= maxSelectCount) {
                ToastUtil.showMessage(
                        getResources().getString(R.string.local_video_select_tips_d, maxSelectCount));
                return;
            }
        }

        // Files longer than 1073741824 bytes, that is 1 GiB, are rejected.
        if (new File(path).length() > 1073741824L) {
            ToastUtil.show(R.string.resource_not_valid);
            return;
        }


        int[] fileSize;
        // The camera-folder scan's entries carry only a path (no MediaStore uri).
        if (MediaStoreHelper.isBelowAndroid10() || localMediaInfo.uri == null) {
            fileSize = MediaSizeUtils.getSize(path);
        } else {
            fileSize = MediaStoreHelper.queryImageSize(localMediaInfo.uri.toString());
        }

        // Rejected only when both returned dimensions exceed 3000; e.g. 3840 by 2160 passes
        // because one side is not above 3000.
        if (fileSize[0] > 3000 && fileSize[1] > 3000) {
            ToastUtil.show(R.string.resource_not_valid);
            return;
        }

        // Already selected paths return silently here, after all validation, so a repeated tap
        // never adds a duplicate.
        if (isSelected(path)) {
            return;
        }

        MediaStoreHelper helper = MediaStoreHelper.INSTANCE;
        ZalsaZaMediaInfo zalsaZaMediaInfo;
        // Media info is read by path through the camera core unless isAndroid10() is true, in
        // which case it is extracted from the uri.
        if (!MediaStoreHelper.isAndroid10()) {
            zalsaZaMediaInfo = Axis.Companion.getService(ICameraCore.class).getZalsaZaMediaInfo(path);
        } else {
            zalsaZaMediaInfo = MediaInfoUtils.INSTANCE.extractVideoInfo(localMediaInfo.uri, getContext());
        }

        // getDuration() is scaled by 1000 and truncated; e.g. 12.5 becomes 12500, and that value
        // replaces serverDuration whenever the two differ.
        long duration = (long) (zalsaZaMediaInfo.getDuration() * 1000.0);
        if (zalsaZaMediaInfo != null && duration != serverDuration) {
            serverDuration = duration;
        }

        // The grid position is stored in the LocalInfo so onItemRemove can later try the direct
        // index path.
        LocalInfo localInfo = new LocalInfo(path, LocalInfo.TYPE_VIDEO, serverDuration, path, position, localMediaInfo);
        viewModel.addVideo(localInfo);

        int selectedCount = viewModel.isCanAddClip() ? getSelectedVideoCount() : getTotalSelectedCount();
        // Reaching exactly the cap rebinds every cell; below it only the tapped cell is repainted.
        if (selectedCount == maxSelectCount) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyItemChanged(position, 1);
        }

    }

    /**
     * 视频编码格式是否支持编辑，先检查编码格式
     *
     * @return true 匹配成功 false 匹配失败
     */
    public final boolean isVideoCodecSupported(String path, Uri uri) {
        //优先检查codec格式
        boolean result;
        MediaStoreHelper helper = MediaStoreHelper.INSTANCE;
        ZalsaZaMediaInfo info;
        // Uses the same path-or-uri choice as previewItem; a null result counts as unsupported.
        if (!MediaStoreHelper.isAndroid10()) {
            info = Axis.Companion.getService(ICameraCore.class).getZalsaZaMediaInfo(path);
        } else {
            info = MediaInfoUtils.INSTANCE.extractVideoInfo(uri, getContext());
        }

        if (info == null) {
            return false;
        }
        // getContainer() is treated as the video format and getCodec() as the audio format.
        String videoCodeFormat = info.getContainer();
        MLog.info(TAG, "videoCodecSupport path %s codec format %s", path, videoCodeFormat);
        String audioCodeFormat = info.getCodec();
        MLog.info(TAG, "audioCodecSupport path %s codec format %s", path, audioCodeFormat);
        // Accepted only when the video format starts with h264 or mpeg and the audio value is null
        // or contains aac or mp3; e.g. h264 with opus is rejected, and an empty video format is
        // reported and rejected at once.
        if (TextUtils.isEmpty(videoCodeFormat)) {
            HiicatReporter.INSTANCE.reportError(HiicatReporter.Hiicat_ErrorType.VIDEO_NOT_SUPPORT,
                    "vcodec:" + "null", "", "", "");
            return false;
        } else if (videoCodeFormat.startsWith("h264") || videoCodeFormat.startsWith("mpeg")) {
            if (audioCodeFormat == null) {
                result = true;
            } else if (audioCodeFormat.contains("aac") || audioCodeFormat.contains("mp3")) {
                result = true;
            } else {
                result = false;
            }
        } else {
            result = false;
        }

        // Other rejections are reported with tags, file path and both formats; an exception while
        // building or sending the report is logged and does not change the result.
        if (!result) {
            try {
                HiicatReporter.INSTANCE.reportError(HiicatReporter.Hiicat_ErrorType.VIDEO_NOT_SUPPORT,
                        "format:" + info.getTags()
                                + ", comment:" + info.getFilePath() + ", vcodec:" + videoCodeFormat
                                + ", acodec:" + audioCodeFormat, "", "", "");
            } catch (Exception e) {
                Logger.error(TAG, "videoCodecSupport fail", e);
            }
        }
        return result;
    }
}

/*
 * Shows status videos in a two-column staggered grid, loads them through VideoListViewModel and
 * opens the video viewer when an item is tapped. initView builds the list, adapter, status view
 * and view model, and initListener and initData then dereference them, so initView must run before
 * both. Loads are requested by loadData, pull-to-refresh, retry taps and StatusVideoChangeEvent,
 * and each emission of the videoList LiveData lands in onDataLoaded, which replaces the adapter
 * data and stops the spinners. The EventBus registration made in initListener is released in
 * onDestroy.
 */
package com.ai.fly.video.home.status;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ai.fly.base.wup.VF.MomentWrap;
import com.ai.fly.biz.base.BizBaseActivity;
import com.ai.fly.video.R;
import com.ai.fly.video.VideoService;
import com.ai.fly.view.AppToolbar;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dralavo.widget.MultiStatusView;

import app.log.Logger;
import app.util.DensityUtil2;
import app.ui.SpacingItemDecoration;
import app.video.event.StatusVideoChangeEvent;
import app.video.feed.MomentItem;
import app.video.list.VideoListViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

import tv.athena.core.axis.Axis;

public class StatusVideoActivity extends BizBaseActivity {

    public VideoListViewModel viewModel;
    public RecyclerView recyclerView;
    public StatusVideoListAdapter adapter;
    public MultiStatusView statusView;
    public SwipeRefreshLayout refreshLayout;

    /**
     * Starts the screen with no extras, since nothing here reads any.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, StatusVideoActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_status_activity;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        loadData();
    }

    @Override
    public void initListener() {
        // Paired with the unregister in onDestroy; EventBus throws if the same subscriber is
        // registered twice.
        EventBus.getDefault().register(this);
        refreshLayout.setOnRefreshListener(() -> refreshData());
        adapter.setOnItemClickListener((adapter, view, position) -> openVideoAt(adapter, view, position));
        statusView.setOnClickListener(v -> onRetryClick(v));

        // Bound to this activity's lifecycle, so updates are delivered only while it is at least
        // started.
        viewModel.videoList.observe(this, moments -> onDataLoaded(moments));
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        AppToolbar toolbarView = findViewById(R.id.toolbarView);
        initToolbar(toolbarView);

        recyclerView = findViewById(R.id.content_rv);
        // Adds 1 dp of spacing around cells, converted to pixels.
        recyclerView.addItemDecoration(new SpacingItemDecoration(DensityUtil2.dpToPx(1.0f)));

        StaggeredGridLayoutManager lm = new StaggeredGridLayoutManager(2, RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(lm);

        adapter = new StatusVideoListAdapter(this);
        recyclerView.setAdapter(adapter);

        // Inflated with no parent and handed to the adapter as its empty view, so it shows only
        // while the adapter holds no items.
        statusView = (MultiStatusView) LayoutInflater.from(this).inflate(R.layout.include_multi_status_view, null);
        statusView.setErrorText(R.string.app_load_failed);
        statusView.setEmptyText(R.string.app_empty_status);
        adapter.setEmptyView(statusView);
        refreshLayout = findViewById(R.id.content_srl);

        viewModel = ViewModelProviders.of(this).get(VideoListViewModel.class);
    }

    /**
     * Pull-to-refresh reloads the list and also calls syncStatusVideo, which plain loadData does
     * not.
     */
    private void refreshData() {
        loadData();
        viewModel.syncStatusVideo();
    }

    /**
     * The adapter parameter is not used; the item is read from the field. A tapped item with a
     * null moment does nothing; otherwise every item's moment, in list order, goes to the viewer
     * with the tapped moment's lMomId and the source tag enter_from_status.
     */
    private void openVideoAt(BaseQuickAdapter adapter, View view, int position) {
        MomentItem item = this.adapter.getItem(position);
        if (item.moment == null) {
            return;
        }
        List<MomentWrap> videos = new ArrayList<>();
        for (MomentItem data : this.adapter.getData()) {
            videos.add(data.moment);
        }

        Axis.Companion.getService(VideoService.class)
                .startVideoLookActivity(this, view, videos, item.moment.lMomId, "enter_from_status");
    }

    private void onRetryClick(View v) {
        loadData();
    }

    /**
     * Runs for each videoList emission, whatever triggered the load, and clears both the load-more
     * and pull-to-refresh indicators so neither stays spinning.
     */
    private void onDataLoaded(List<MomentItem> moments) {
        showList(moments);
        adapter.loadMoreComplete();
        statusView.setStatus(0);
        refreshLayout.setRefreshing(false);
    }

    /**
     * Sets the status view to state 1 before requesting data, and clears the new flags on every
     * load.
     */
    public final void loadData() {
        statusView.setStatus(1);
        viewModel.loadVideoList();
        viewModel.clearNewFlags();
    }

    /**
     * A null list becomes an empty one, so the adapter falls back to its empty view instead of
     * receiving null.
     */
    public final void showList(List<MomentItem> videos) {
        if (videos == null) {
            videos = Collections.emptyList();
        }

        adapter.setNewData(videos);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Syncs on every return to the foreground, not only the first.
        viewModel.syncStatusVideo();
    }

    /**
     * Delivered on the main thread; unlike loadData it only reloads, leaving the status view and
     * new flags alone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStatusVideoChangeEvent(StatusVideoChangeEvent statusVideoChangeEvent) {
        Logger.info("StatusVideo", "StatusVideoChangeEvent");
        viewModel.loadVideoList();
    }
}

/*
 * Shows one category's moments in a two-column staggered grid, with paging, pull-to-refresh, video
 * preloading and impression reports. The category id and title come from route extras. Each load
 * goes through VideoListViewModel using the nextId cursor, and every result arrives in
 * onDataResult. That method merges the page through VideoListAdapter.replaceMoments, updates the
 * header and title, and moves the cursor. Preloading runs when scrolling settles and after a
 * network first page. VideoShowEvaluator calls back with shown positions for reporting. Coming
 * back from the preview with request code 66 replaces the list with the one the preview stored in
 * GlobalDataStore.
 */
package com.ai.fly.video.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import analytics.EventParams;
import analytics.MomentReportHelper;
import analytics.StatisticsReporter;
import app.filecache.GlobalDataStore;
import app.video.MomentFilter;
import app.video.feed.MomentPage;
import app.video.list.VideoListViewModel;
import app.video.list.VideoShowEvaluator;
import app.video.channel.MomentVideoConverter;
import app.ui.SpacingItemDecoration;
import app.arch.result.FetchResult2;
import app.jump.UrlJumper;
import app.log.Logger2;
import app.share.manager.PreloadManager;
import app.share.manager.VideoSource;
import app.util.DensityUtil2;

import com.ai.fly.base.wup.VF.MomentWrap;
import com.ai.fly.biz.base.BizBaseActivity;
import com.ai.fly.video.R;
import com.ai.fly.video.VideoService;
import com.ai.fly.view.AppToolbar;
import com.ai.fly.view.BaseRecyclerView;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dralavo.arch.repository.DataFrom;
import com.dralavo.widget.MultiStatusView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import tv.athena.core.axis.Axis;

/**
 * 视频分类列表页面
 */
@Route(path = "/moment/category")
public class VideoCategoryActivity extends BizBaseActivity {

    /**
     * Filled by ARouter.inject in initView from the route extras "title" and "id"; categoryId also
     * scopes every load, report and the return check in onActivityResult.
     */
    @Autowired(name = "title")
    public String title;
    @Autowired(name = "id")
    public int categoryId;
    public AppToolbar toolbar;
    public BaseRecyclerView recyclerView;
    public VideoListAdapter adapter;
    public MultiStatusView statusView;
    public TextView headerText;
    public SwipeRefreshLayout refreshLayout;
    public VideoListViewModel viewModel;
    public VideoShowEvaluator showEvaluator;


    /**
     * Paging cursor passed to loadVideoDetail: 0 asks for the first page, and -1 marks the end,
     * set either from the page or after updateVideoList reports a run of empty loads.
     */
    public long nextId = 0L;
    /**
     * Cleared by the first viewLoadingType call, so only the very first request passes true as the
     * third argument.
     */
    public boolean firstLoad = true;

    @Override
    public int getLayoutId() {
        return R.layout.video_category_activity;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        toolbar = findViewById(R.id.toolbarView);
        initToolbar(toolbar);
        // Injection has to run before setTitle below, otherwise title is still unset.
        ARouter.getInstance().inject(this);
        toolbar.setTitle(title);
        recyclerView = findViewById(R.id.content_rv);
        recyclerView.addItemDecoration(new SpacingItemDecoration(DensityUtil2.dipToPx(1.0f), 1));
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new VideoListAdapter(this);
        recyclerView.setAdapter(adapter);
        // Used as the adapter's empty view, so it is shown only while the data list is empty.
        statusView = (MultiStatusView) LayoutInflater.from(this).inflate(R.layout.include_multi_status_view, null);
        statusView.setErrorText(R.string.app_load_failed);
        statusView.setEmptyText(R.string.app_empty_status);
        adapter.setEmptyView(statusView);
        // The header occupies adapter position 0, so adapter positions are one higher than data
        // indexes; reportVideoShows subtracts one for this.
        ViewGroup headerView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.video_category_head, null);
        headerText = (TextView) headerView.getChildAt(0);
        adapter.addHeaderView(headerView);
        refreshLayout = findViewById(R.id.content_srl);
        viewModel = ViewModelProviders.of(this).get(VideoListViewModel.class);
        showEvaluator = new VideoShowEvaluator(recyclerView);
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        nextId = 0L;
        viewLoadingType();
    }

    @Override
    public void initListener() {
        // Refresh and the status-view retry both reset nextId to 0 before loading, while load-more
        // keeps the current cursor.
        refreshLayout.setOnRefreshListener(this::onRefresh);
        adapter.setOnLoadMoreListener(this::onLoadMore, recyclerView);
        adapter.setOnItemClickListener(this::onItemClick);
        statusView.setOnClickListener(this::onStatusClick);
        // Every load result, whether from cache or network, is handled in onDataResult.
        viewModel.videoDataResult.observe(this, this::onDataResult);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Preloading is triggered only once scrolling settles, not on every scroll
                        // step.
                        handleNeedPreloadVideo();
                        break;
                    default:
                        break;
                }
            }
        });

        showEvaluator.attach(this::reportVideoShows);

    }

    private void onRefresh() {
        nextId = 0;
        viewLoadingType();
    }

    private void onLoadMore() {
        viewLoadingType();
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        MomentWrap entity = this.adapter.getItem(position);
        // iWrapType 1 is an operation item: it opens its jump URL instead of the preview and
        // reports the click, and does nothing when it has no URL.
        if (entity.iWrapType == 1) {
            if (null != entity.tOperAd
                    && !TextUtils.isEmpty(entity.tOperAd.sJumpUrl)) {
                UrlJumper.jump(this, entity.tOperAd.sJumpUrl);
                String params = EventParams.of("v1", String.valueOf(entity.lMomId));
                StatisticsReporter.getInstance().report(this, "VideoStatusOperationClick", params);
            }
        } else {
            // Passes the whole adapter list, the category and the current cursor so the preview
            // can keep paging; the source tag "source_from_category" is what onActivityResult
            // checks on return.
            Axis.Companion.getService(VideoService.class)
                    .startVideoPreviewActivity(this, view, this.adapter.getData(), entity.lMomId, categoryId,
                    "source_from_category",
                    "enter_from_category", nextId);


            //上报视频列表点击
            String p = EventParams.of(
                    "v1", String.valueOf(entity.lMomId),
                    "v2", MomentReportHelper.typeOf(2),
                    "v3", MomentReportHelper.buildExtra(entity),
                    "v4", String.valueOf(categoryId)
            );
            StatisticsReporter.getInstance().report(this, "VideoStatusItemVideoClick", p);
        }
    }

    private void onStatusClick(View v) {
        nextId = 0;
        viewLoadingType();
    }

    public final void viewLoadingType() {
        // Status 1 is set at the start of every request; onDataResult moves it to 0 on data, or to
        // 2 when a non-cache load fails.
        statusView.setStatus(1);
        // For example, the first call with nextId 0 and firstLoad true passes true; a later
        // pull-to-refresh passes false.
        viewModel.loadVideoDetail(nextId, categoryId, nextId == 0 && firstLoad);
        firstLoad = false;
    }

    private void onDataResult(FetchResult2 result) {
        MomentPage page = (MomentPage) result.data;
        // A null page from the cache only ends the load-more spinner and keeps status 1; a null
        // page from any other source counts as a failure.
        if (page == null) {
            if (result.from == DataFrom.Cache) {
                adapter.loadMoreComplete();
                statusView.setStatus(1);
            } else {
                adapter.loadMoreFail();
                statusView.setStatus(2);
            }
        } else {
            // 第一页
            if (page.requestId == 0L) {
                if (!TextUtils.isEmpty(page.desc)) {
                    headerText.setText(page.desc);
                    headerText.setVisibility(View.VISIBLE);
                } else {
                    headerText.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(page.title)) {
                    toolbar.setTitle(page.title);
                }
            }

            boolean emptyList = updateVideoList(page.moments, page.requestId == 0L, result.from);

            // Paging stops when the server sends nextId -1 or after three loads in a row added
            // nothing.
            if (emptyList || page.nextId == -1L) {
                adapter.loadMoreEnd();
            } else {
                adapter.loadMoreComplete();
            }

            // After an empty run the cursor becomes -1; a refresh or status click resets it to 0.
            nextId = emptyList ? -1 : page.nextId;

            statusView.setStatus(0);
        }
        // Runs for every result, so the refresh spinner stops on success and on failure alike.
        refreshLayout.setRefreshing(false);

    }

    /**
     * Positions are adapter positions: the header at 0 is skipped and the rest are shifted by one
     * to data indexes. Operation items (type 1) and all other items are reported in separate
     * batches with type 2 and categoryId. The extra comes from the last item visited. Any
     * exception is logged and the whole batch is dropped.
     */
    private void reportVideoShows(Set<Integer> positions) {
        MomentWrap wrap = null;
        try {
            List<Long> videoIds = new ArrayList<>(positions.size());
            List<Long> adIds = new ArrayList<>();
            for (Integer pos : positions) {
                pos = pos - 1;
                if (pos < 0) {
                    continue;
                }
                wrap = adapter.getItem(pos);
                if (wrap == null) {
                    continue;
                }
                if (wrap.iWrapType == 1) {
                    adIds.add(wrap.lMomId);
                } else {
                    videoIds.add(wrap.lMomId);
                }
            }
            showEvaluator.reportItemVideoVV(videoIds, 2, categoryId, MomentReportHelper.buildExtra(wrap));
            showEvaluator.reportOperationVV(adIds, 2, categoryId);
        } catch (Exception e) {
            Logger2.e("VideoCategory", e, "处理瀑布统计异常");
        }
    }

    /**
     * 更新视频列表
     */
    public final boolean updateVideoList(List<MomentWrap> moments, boolean isFirstPage, DataFrom from) {
        List<MomentWrap> target;
        // A null batch becomes an empty list, so replaceMoments always gets a collection.
        if (moments == null) {
            target = Collections.emptyList();
        } else {
            target = moments;
        }

        // True for every first page; for later pages true only when the batch was non-empty and
        // dedupe changed the list size.
        boolean hasValid = adapter.replaceMoments(target, isFirstPage);

        // 是否有数据
        if (!hasValid) {
            // Counts consecutive loads that added nothing; any load that adds items resets it to
            // 0.
            emptyCount++;
            Logger2.i("VideoCategory", "updateVideoListUI 无效数据次数 %d", emptyCount);
        } else {
            emptyCount = 0;
        }

        // A first page resets the shown ranges so impressions are counted again, and a network
        // first page preloads right away without waiting for a scroll.
        if (isFirstPage) {
            showEvaluator.resetRanges();
            // 网络请求
            if (DataFrom.NET == from) {
                handleNeedPreloadVideo();
            }
        }
        // For example, three load-mores that each return only duplicates count 1, 2, 3 and return
        // true, which ends paging in onDataResult.
        return emptyCount >= 3;
    }

    /**
     * Shared between loads; only updateVideoList reads and writes it.
     */
    public int emptyCount = 0;


    /**
     * Takes up to five data items starting at the first visible position and hands their videos to
     * PreloadManager. With first 0 and last 0 and 12 items, end = min(12, 5) = 5, giving items 0
     * to 4. With first 3, last 8 and 20 items, end = min(20, min(8, 3 + 5)) = 8, giving items 3 to
     * 7.
     */
    public final void handleNeedPreloadVideo() {
        int firstVisibleItemPosition = recyclerView.firstVisibleItemPosition();
        int lastVisibleItemPosition = recyclerView.lastVisibleItemPosition();
        List<MomentWrap> list = adapter.getData();
        int dataCount = list.size();
        int end;
        int preloadCount = 5;
        if (firstVisibleItemPosition == 0 && lastVisibleItemPosition == 0) {
            end = Math.min(dataCount, preloadCount);
        } else {
            end = lastVisibleItemPosition;
        }

        end = Math.min(dataCount, Math.min(end, firstVisibleItemPosition + preloadCount));
        // Skips when no row is visible (-1) or when the window is empty.
        if (firstVisibleItemPosition == -1 || end == -1 || firstVisibleItemPosition >= end) {
            return;
        }
        if (list != null) {
            List<MomentWrap> subList = list.subList(firstVisibleItemPosition, end);
            ArrayList<VideoSource> urls = MomentVideoConverter.toVideoItems(subList);
            //执行真正的预加载
            if (urls != null && urls.size() > 0) {
                // Preloading is switched on globally before each batch is queued.
                PreloadManager.getInstance().setPreloadEnabled(true);
                PreloadManager.getInstance().preload(urls);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Detaching first stops impression callbacks once the views are going away.
        if (showEvaluator != null) {
            showEvaluator.detach();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only handles request code 66 results that carry all four extras, and only when the
        // preview was opened from this same category.
        if (requestCode == 66 && resultCode == Activity.RESULT_OK && data != null) {
            if (data.hasExtra("result_moment_list_share_id") &&
                    data.hasExtra("result_source")
                    && data.hasExtra("result_ext_next_id") &&
                    data.hasExtra("result_ext_id")) {
                String source = data.getStringExtra("result_source");
                long extId = data.getLongExtra("result_ext_id", -1);
                if (source != null && source.equals("source_from_category") && categoryId == extId) {
                    String guid = data.getStringExtra("result_moment_list_share_id");
                    long id = data.getLongExtra("result_cur_sel_id", -1);
                    long nextId = data.getLongExtra("result_ext_next_id", -100);
                    // The preview leaves its list in GlobalDataStore under the guid. The entry is
                    // removed after reading, and a missing list becomes an empty one, which clears
                    // the grid.
                    ArrayList<MomentWrap> list = (ArrayList<MomentWrap>) GlobalDataStore.get(guid);
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    GlobalDataStore.remove(guid);
                    adapter.setNewData(list);
                    this.nextId = nextId;
                    if (nextId == -1) {
                        adapter.loadMoreEnd();
                    } else {
                        adapter.loadMoreComplete();
                    }
                    refreshLayout.setRefreshing(false);
                    // Scrolls to the moment the preview last showed; a negative index falls back
                    // to the top.
                    int pos = MomentFilter.INSTANCE.indexOfMoment(list, id);
                    recyclerView.scrollToPosition(Math.max(0, pos));
                }
            }
        }
    }
}

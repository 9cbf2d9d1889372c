/*
 * Drives a home screen with two lists: a horizontal strip of status videos at the top and a
 * two-column grid of popular moments below it. The view model feeds each list through its own
 * observable. videoList goes to updateStatusList and fills the strip, while videoDataResult goes
 * to onStatusListResult and pages the grid. lastCursor carries paging state between
 * loadStatusData, the result handler, item clicks and onActivityResult; 0 restarts from the top
 * and -1 marks the end. initView must run before initListener, because the listeners and observers
 * use the adapters, views, viewModel and scrollHelper created there. EventBus registration in
 * initListener is paired with unregistration in onDestroyView.
 */
package app.video.list;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ad.admob.GpAdIds;
import com.ai.fly.base.service.IndiaCheckService;
import com.ai.fly.base.wup.VF.MomentWrap;
import com.ai.fly.base.wup.VF.MultiLangBase;
import com.ai.fly.base.wup.VF.MultiLangRsp;
import com.ai.fly.base.wup.VF.OperAdInfo;
import com.ai.fly.base.wup.VF.PlatAdWrap;
import com.ai.fly.login.LoginService;
import com.ai.fly.video.R;
import com.ai.fly.video.VideoService;
import com.ai.fly.video.home.VideoHomeStatusListAdapter;
import com.ai.fly.video.home.VideoListAdapter;
import com.ai.fly.video.home.status.StatusVideoActivity;
import com.ai.fly.video.home.widget.LanguageSelectDialog;
import com.ai.fly.view.BaseRecyclerView;
import com.ai.fly.view.FastScrollUpController;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dralavo.ad.GpAdService;
import com.dralavo.arch.repository.DataFrom;
import com.dralavo.widget.MultiStatusView;

import app.ad.GpAdIdConfig;
import app.filecache.GlobalDataStore;
import app.video.MomentFilter;
import app.video.feed.MomentItem;
import app.video.feed.MomentPage;
import app.video.event.StatusVideoChangeEvent;
import app.video.event.StatusVideoClearAllNewFlagEvent;
import analytics.EventParams;
import analytics.MomentReportHelper;
import analytics.StatisticsReporter;
import app.base.ui2.BaseFragment2;
import app.event.LanguageSelectEvent;
import app.event.ScrollTopEvent;
import app.arch.result.FetchResult2;
import app.common.util.PrefsUtil;
import app.util.DensityUtil2;
import app.stats.StatsReporter;
import app.log.Logger2;
import app.jump.UrlJumper;
import app.share.manager.PreloadManager;
import app.share.manager.VideoSource;
import app.video.channel.ChannelConfig;
import app.video.channel.MomentVideoConverter;
import app.ui.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.athena.core.axis.Axis;

public class StatusHomeFragment extends BaseFragment2 {
    public View divider;

    public RelativeLayout headLayout;
    public ImageView refreshIv;
    public ImageView layoutSwitcherIv;
    public ImageView languageBtnIv;
    public FrameLayout contentLayout;
    public LinearLayout emptyLayout;
    public LinearLayout insideLayout;
    public FrameLayout allStatusLayout;
    public View openWhatsappLayout;
    public RecyclerView statusRecyclerView;
    public BaseRecyclerView videoRecyclerView;
    public SwipeRefreshLayout swipeRefresh;

    /**
     * Strip height when it holds items: the item image size plus 12dp, set in initView.
     */
    public int statusItemSizeSmall;
    /**
     * Strip height used for the empty-state layout: a fixed 98dp.
     */
    public int statusItemSizeLarge;

    /**
     * Starts true to match the rotateSwitcher(true) call in initView; onSwitchLayoutClick flips
     * it.
     */
    public boolean switcherExpanded = true;
    /**
     * Starts true, so the first non-empty list passed to updateStatusList counts as a change and
     * triggers the large-to-small height animation.
     */
    public boolean statusListEmpty = true;
    /**
     * Makes only the very first loadStatusData call pass true as the third loadVideoDetail
     * argument.
     */
    public boolean firstLoad = true;
    /**
     * Grid paging cursor: 0 requests the first page, a page's nextId continues, and -1 is stored
     * once onStatusListResult sees the content-full signal.
     */
    public long lastCursor = 0;

    /**
     * Counts consecutive grid updates that replaceMoments rejected; it resets to 0 on any accepted
     * update and ends paging at 3.
     */
    public int retryCount = 0;

    public VideoListViewModel viewModel;
    public LanguageSelectDialog languageDialog;
    public VideoHomeStatusListAdapter statusAdapter;
    public VideoListAdapter videoListAdapter;
    public MultiStatusView statusView;
    public VideoShowEvaluator scrollHelper;

    /**
     * Holds the refresh icon's endless rotation so hideLoadingRunnable can cancel it; null means
     * no spinner is running.
     */
    public ValueAnimator rotationAnimator;
    /**
     * Cancels and clears the spinner; hideLoadingDelayed runs it either at once or after a delay.
     */
    public Runnable hideLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            if (rotationAnimator != null) {
                rotationAnimator.cancel();
            }
            rotationAnimator = null;
        }
    };

    public static StatusHomeFragment newInstance() {
        return new StatusHomeFragment();
    }

    /**
     * At -180 degrees the switcher shows the expanded state and at 0 the collapsed one; each call
     * animates for 300 ms from the opposite angle.
     */
    public final void rotateSwitcher(boolean switchToExpand) {
        float start = 0;
        float target = 0;
        if (switchToExpand) {
            start = 0;
            target = -180;
        } else {
            start = -180;
            target = 0;
        }
        //旋转动画
        ObjectAnimator animator = ObjectAnimator.ofFloat(layoutSwitcherIv, "rotation", start, target);
        animator.setDuration(300);  //设置动画时间
        animator.start();
    }

    /**
     * Runs for 300 ms and, on every frame, writes the interpolated integer height into
     * contentLayout through applyAnimatedHeight.
     */
    public final void animateContentHeight(int from, int to) {
        //高度动画
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(300);
        animator.addUpdateListener(animation -> applyAnimatedHeight(animation));
        animator.start();
    }

    /**
     * contentLayout's params object is mutated and set back on the view each frame, so the strip
     * resizes while the animation runs.
     */
    private void applyAnimatedHeight(ValueAnimator animation) {
        //AnimatorUpdateListener接口的回调方法，根据animation.getAnimatedValue()的value来设置布局文件的高度实现动画
        int currentValue = (Integer) animation.getAnimatedValue();
        ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
        params.height = currentValue;
        contentLayout.setLayoutParams(params);
        contentLayout.requestLayout();
    }

    /**
     * Stops any running spinner first, so two rotations never stack on refreshIv.
     */
    public final void startLoading() {
        hideLoadingDelayed(0);
        //旋转动画
        rotationAnimator = ObjectAnimator.ofFloat(refreshIv, "rotation", 0.0f, 360f);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.setDuration(800);                 //设置动画时间
        // 10000 repeats of 800 ms keep the icon turning until hideLoadingRunnable cancels it,
        // normally one second after updateStatusList receives data.
        rotationAnimator.setRepeatCount(10000);
        //使属性动画重复播放
        rotationAnimator.start();
    }

    /**
     * Each call replaces any pending hide, so only the most recent request decides when the
     * spinner stops; a time of 0 or less stops it on the spot.
     */
    public final void hideLoadingDelayed(long time) {
        // Removing first means a later hideLoadingDelayed(0) also cancels an earlier delayed hide.
        refreshIv.removeCallbacks(hideLoadingRunnable);
        if (time <= 0) {
            hideLoadingRunnable.run();
        } else {
            refreshIv.postDelayed(hideLoadingRunnable, time);
        }
    }

    /**
     * Starts the spinner, asks for storage access, syncs status videos and then reloads the strip;
     * the updateStatusList callback stops the spinner.
     */
    private void onRefreshClick(View v) {
        startLoading();
        requestStoragePermission();
        viewModel.syncStatusVideo();
        viewModel.loadVideoList();
        StatisticsReporter.get().onEvent("VideoStatusWhatsappRefreshClick");
    }

    /**
     * The target height depends on whether the strip is empty: the large height for the empty
     * layout, the small one otherwise. The expand or collapse animation then runs between 0 and
     * that height.
     */
    private void onSwitchLayoutClick(View v) {
        switcherExpanded = !switcherExpanded;
        int listHeight;
        if (statusListEmpty) {
            listHeight = statusItemSizeLarge;
        } else {
            listHeight = statusItemSizeSmall;
        }
        if (switcherExpanded) {
            animateContentHeight(0, listHeight);
        } else {
            animateContentHeight(listHeight, 0);
        }
        rotateSwitcher(switcherExpanded);
    }

    /**
     * Hands the viewer every moment in the strip, plus the tapped one's id, so the user can move
     * through the whole strip from the clicked item.
     */
    private void onStatusItemChildClick(BaseQuickAdapter adapter, View childView, int position) {
        MomentItem item = statusAdapter.getItem(position);
        List<MomentWrap> moments = new ArrayList<>();
        for (MomentItem momentItem : statusAdapter.getData()) {
            moments.add(momentItem.moment);
        }
        Axis.Companion.getService(VideoService.class).startVideoLookActivity(getContext(), childView
                , moments, item.moment.lMomId,
                "enter_from_status");
    }

    private void onOpenWhatsappClick(View v) {
        viewModel.openWhatsapp(getActivity());
        StatisticsReporter.get().onEvent("VideoStatusOpenWhatsapp");
    }

    private void onAllStatusClick(View v) {
        StatusVideoActivity.start(getContext());
    }

    public final void initLanguageDialog() {
        languageDialog = new LanguageSelectDialog(getActivity());
        languageDialog.setListener(multiLangBase -> onLanguageSelected(multiLangBase));
    }

    /**
     * Looks up the platform status_bar_height dimension and adds it to the view's top margin,
     * pushing the header below the status bar. The existing params object is changed in place.
     */
    public final void adjustStatusBarHeight(View view) {
        //获取status_bar_height资源的ID
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        //根据资源ID获取响应的尺寸值
        int statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(params.leftMargin, params.topMargin + statusBarHeight, params.rightMargin, params.bottomMargin);
    }

    /**
     * A null selection is ignored. Otherwise the language is stored, other screens are told
     * through a LanguageSelectEvent, the button icon is updated, and the grid reloads from cursor
     * 0 so it shows content for the new language.
     */
    private void onLanguageSelected(MultiLangBase item) {
        if (item != null) {
            viewModel.setLangBase(item);
            EventBus.getDefault().post(new LanguageSelectEvent());
            languageBtnIv.setImageResource(viewModel.getLanguageIcon(item.sLangCode));
            lastCursor = 0;
            loadStatusData();
            StatsReporter.get().reportEvent("VideoLangSelect", item.sLangEng);
        }
    }

    private void onLanguageBtnClick(View v) {
        showLanguageDialog();
        StatsReporter.get().onEvent("VideoLangBtnClick");
    }

    /**
     * Routes a grid tap by wrap type: 2 does nothing, 1 is handled according to its operation
     * info's iType, and any other value opens the preview with the full grid list.
     */
    private void onVideoItemClick(BaseQuickAdapter adapter, View view, int position) {
        MomentWrap item = videoListAdapter.getItem(position);
        if (item == null) {
            return;
        }
        // 平台广告项（iWrapType 2）不响应点击
        if (item.iWrapType == 2) {
            return;
        }
        // 运营位：iType 0 跳转链接，1 打开频道，2 进入预览
        if (item.iWrapType == 1) {
            // A type-1 item without operation info is ignored.
            OperAdInfo adInfo = item.tOperAd;
            if (adInfo != null) {
                if (adInfo.iType == 0) {
                    // An empty jump URL means nothing happens and nothing is reported.
                    if (!TextUtils.isEmpty(adInfo.sJumpUrl)) {
                        UrlJumper.jump(getContext(), item.tOperAd.sJumpUrl);
                        String eventParams = EventParams.of("v1", String.valueOf(item.lMomId));
                        StatisticsReporter.get().report(getContext(), "VideoStatusOperationClick", eventParams);
                    }
                } else if (adInfo.iType == 1) {
                    ChannelConfig.INSTANCE.openChannel(getActivity(), adInfo.lId, adInfo.sTitle);
                    StatsReporter.get().reportEvent("50001", "0003");
                } else if (adInfo.iType == 2) {
                    // Passes the whole adapter list and the current cursor, so the preview can
                    // continue paging from where the grid stopped.
                    Axis.Companion.getService(VideoService.class).startVideoPreviewActivity(
                            getContext(),
                            view,
                            videoListAdapter.getData(),
                            item.lMomId,
                            0,
                            "source_from_popular",
                            "enter_from_popular",
                            lastCursor);
                }
            }
        } else {
            // The source string here matches the one onActivityResult checks, so a preview started
            // from the grid can hand its list back.
            Axis.Companion.getService(VideoService.class).startVideoPreviewActivity(
                    getContext(),
                    view,
                    videoListAdapter.getData(),
                    item.lMomId,
                    0,
                    "source_from_popular",
                    "enter_from_popular",
                    lastCursor);
            // The report carries the moment id, a source tag and extra data taken from the clicked
            // item.
            String eventParams = EventParams.of("v1", String.valueOf(item.lMomId),
                                                "v2", MomentReportHelper.sourceOf(1),
                                                "v3", MomentReportHelper.extraOf(item));
            StatisticsReporter.get().report(getContext(), "VideoStatusItemVideoClick", eventParams);
        }
    }

    /**
     * A swipe restarts the grid from the first page and also syncs status videos;
     * onStatusListResult clears the refreshing indicator.
     */
    private void onRefreshRequest() {
        lastCursor = 0;
        loadStatusData();
        viewModel.syncStatusVideo();
    }

    /**
     * Continues from lastCursor, which onStatusListResult set from the previous page.
     */
    private void onLoadMore() {
        loadStatusData();
    }

    /**
     * statusView is the grid's empty view, so tapping it after a failure reloads from the first
     * page.
     */
    private void onErrorRetryClick(View v) {
        lastCursor = 0;
        loadStatusData();
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.video_home_fragment;
    }

    /**
     * Starts both lists: the grid from cursor 0 and the status strip.
     */
    @Override
    public void initData() {
        lastCursor = 0;
        loadStatusData();
        viewModel.loadVideoList();
    }

    @Override
    public void initListener() {
        // Unregistered in onDestroyView; the @Subscribe methods below receive events only between
        // those two calls.
        EventBus.getDefault().register(this);

        languageBtnIv.setOnClickListener(v -> onLanguageBtnClick(v));
        // Empty listeners make the header and strip consume taps, so those taps never reach the
        // views underneath.
        headLayout.setOnClickListener(v -> {
        });
        contentLayout.setOnClickListener(v -> {
        });
        refreshIv.setOnClickListener(v -> onRefreshClick(v));
        layoutSwitcherIv.setOnClickListener(v -> onSwitchLayoutClick(v));
        statusAdapter.setOnItemChildClickListener((adapter, view, position) -> onStatusItemChildClick(adapter, view, position));
        openWhatsappLayout.setOnClickListener(v -> onOpenWhatsappClick(v));
        allStatusLayout.setOnClickListener(v -> onAllStatusClick(v));
        swipeRefresh.setOnRefreshListener(() -> onRefreshRequest());
        videoListAdapter.setOnLoadMoreListener(() -> onLoadMore(), videoRecyclerView);
        videoListAdapter.setOnItemClickListener((adapter, view, position) -> onVideoItemClick(adapter, view, position));
        statusView.setOnClickListener(v -> onErrorRetryClick(v));

        // Grid pages arrive here, and status strip lists arrive on the next line.
        viewModel.videoDataResult.observe(this, result -> onStatusListResult(result));
        viewModel.videoList.observe(this, items -> updateStatusList(items));
        videoRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Preloading waits until scrolling stops, so it runs once per settled position and
                // not on every frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportVisibleVideos();
                }
            }
        });
        viewModel.multiLangData.observe(this, multiLangRsp -> updateLanguageButton(multiLangRsp));
        // scrollHelper reports the set of adapter positions it evaluates as shown;
        // reportStatistics turns them into exposure reports.
        scrollHelper.attach(items -> reportStatistics(items));
    }

    /**
     * A null response changes nothing. The button and divider appear only when the response
     * enables the button and carries a language list. The first such response ever also opens the
     * dialog once.
     */
    private void updateLanguageButton(MultiLangRsp multiLangRsp) {
        if (multiLangRsp != null) {
            if (multiLangRsp.bBtnVisible && multiLangRsp.vMultiLang != null) {
                divider.setVisibility(View.VISIBLE);
                languageBtnIv.setVisibility(View.VISIBLE);
                languageDialog.setLanguageList(multiLangRsp.vMultiLang);

                // 第一次主动显示语言弹窗
                boolean popShown = PrefsUtil.getBoolean(R.string.pre_key_had_pop_language_dialog, false);
                if (!popShown) {
                    // The flag is saved before the dialog opens, so a later response never opens
                    // it again.
                    PrefsUtil.putBoolean(R.string.pre_key_had_pop_language_dialog, true);
                    showLanguageDialog();
                }
            } else {
                divider.setVisibility(View.GONE);
                languageBtnIv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Views, adapters and the view model are created here and used later by initListener and the
     * loaders.
     */
    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        // status list
        headLayout = (RelativeLayout) findViewById(R.id.status_head_layout);
        refreshIv = (ImageView) findViewById(R.id.status_refresh_iv);
        layoutSwitcherIv = (ImageView) findViewById(R.id.status_layout_switcher_iv);
        languageBtnIv = (ImageView) findViewById(R.id.language_btn_iv);
        divider = findViewById(R.id.divider);
        adjustStatusBarHeight(headLayout);

        contentLayout = (FrameLayout) findViewById(R.id.status_content_layout);
        emptyLayout = (LinearLayout) findViewById(R.id.status_content_empty_layout);
        insideLayout = (LinearLayout) findViewById(R.id.status_content_inside_layout);
        allStatusLayout = (FrameLayout) findViewById(R.id.all_status_fl);
        openWhatsappLayout = findViewById(R.id.open_whatsapp_ll);

        statusRecyclerView = (RecyclerView) findViewById(R.id.status_content_rv);
        int screenWidth = DensityUtil2.screenWidth();
        // Scales the layout from a 336-unit design width after removing 24dp of margins. For
        // example, a 1080px screen with dpToPx(24) giving 72 yields (1080 - 72) / 336 = 3.0.
        float adaptationRatio = (screenWidth - DensityUtil2.dpToPx(24)) / 336f;          //24 边距,适配比列
        // With a ratio of 3.0, each strip image and the all-status tile are 180px square.
        int imageSize = (int) (60 * adaptationRatio);
        statusRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The last argument scales 9 by the same ratio plus 1; a ratio of 3.0 gives 28.
        statusAdapter = new VideoHomeStatusListAdapter(getContext(), imageSize, (int) (adaptationRatio * 9 + 1));
        statusRecyclerView.setAdapter(statusAdapter);
        allStatusLayout.getLayoutParams().width = imageSize;
        allStatusLayout.getLayoutParams().height = imageSize;
        statusRecyclerView.getLayoutParams().height = imageSize;
        // With 180px images and dpToPxInt(12) = 36, the populated strip is 216px tall.
        statusItemSizeSmall = imageSize + DensityUtil2.dpToPxInt(12);
        statusItemSizeLarge = DensityUtil2.dpToPxInt(98);

        // popular
        videoRecyclerView = (BaseRecyclerView) findViewById(R.id.video_content_rv);
        videoRecyclerView.addItemDecoration(new SpacingItemDecoration(DensityUtil2.dpToPx(1), StaggeredGridLayoutManager.VERTICAL));
        videoRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        videoListAdapter = new VideoListAdapter(getContext());
        videoRecyclerView.setAdapter(videoListAdapter);
        View header = new View(getContext());
        // The blank header shifts adapter positions by one relative to data indexes; toDataIndex
        // and reportStatistics subtract it.
        videoListAdapter.addHeaderView(header);
        statusView = (MultiStatusView) LayoutInflater.from(getContext()).inflate(R.layout.include_multi_status_view, null);
        statusView.setErrorText(R.string.app_load_failed);
        statusView.setEmptyText(R.string.app_empty_status);
        // With no items the adapter shows statusView, whose status loadStatusData and
        // onStatusListResult switch.
        videoListAdapter.setEmptyView(statusView);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.content_srl);

        viewModel = new ViewModelProvider(this).get(VideoListViewModel.class);
        // Matches the initial switcherExpanded = true, so the icon starts in the expanded
        // orientation.
        rotateSwitcher(true);
        requestStoragePermission();
        scrollHelper = new VideoShowEvaluator(videoRecyclerView);

        new FastScrollUpController(this, videoRecyclerView,
                                   (ImageView) findViewById(R.id.scroll_up_iv), 1);

        // With no saved language the button shows the icon for the "hindi" code.
        String languageCode = PrefsUtil.getString(R.string.pre_key_language_code, "hindi");
        languageBtnIv.setImageResource(viewModel.getLanguageIcon(languageCode));
        initLanguageDialog();
        // The language list is requested only when isIndia is true; otherwise updateLanguageButton
        // never runs and the button keeps its layout visibility.
        if (viewModel.isIndia()) {
            viewModel.loadLanguages();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 预览页返回时带回的列表数据
        if (requestCode == 66) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.hasExtra("result_moment_list_share_id") &&
                    data.hasExtra("result_source") &&
                    data.hasExtra("result_ext_next_id")) {
                    String source = data.getStringExtra("result_source");
                    if (source != null && source.equals("source_from_popular")) {
                        String list_id = data.getStringExtra("result_moment_list_share_id");
                        // The selected id defaults to -1 when the extra is missing; the next id
                        // always comes from a present extra here.
                        long cur_sel_id = data.getLongExtra("result_cur_sel_id", -1);
                        long next_id = data.getLongExtra("result_ext_next_id", -100);
                        // The preview hands over its list through GlobalDataStore under a shared
                        // id. A missing entry gives an empty grid, and the entry is removed after
                        // reading so it is not kept.
                        Object obj = GlobalDataStore.get(list_id);
                        List<MomentWrap> moments;
                        if (obj != null) {
                            moments = (ArrayList<MomentWrap>) obj;
                        } else {
                            moments = new ArrayList<>();
                        }
                        GlobalDataStore.remove(list_id);
                        videoListAdapter.setNewData(moments);
                        // The grid resumes paging from where the preview stopped; -1 means no more
                        // pages.
                        lastCursor = next_id;
                        if (next_id == -1) {
                            videoListAdapter.loadMoreEnd();
                        } else {
                            videoListAdapter.loadMoreComplete();
                        }
                        swipeRefresh.setRefreshing(false);
                        int scrollToIndex = MomentFilter.INSTANCE.indexOfMoment(moments, cur_sel_id);
                        // Clamped to 0, so a negative index from indexOfMoment scrolls to the top.
                        videoRecyclerView.scrollToPosition(Math.max(0, scrollToIndex));
                    }
                }
            }
        }
    }

    /**
     * Detaches the scroll evaluator, stops the spinner together with any pending delayed hide, and
     * unregisters from EventBus before the view goes away.
     */
    @Override
    public void onDestroyView() {
        if (scrollHelper != null) {
            scrollHelper.detach();
        }
        hideLoadingDelayed(0);
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Re-syncs status videos each time the fragment becomes visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            viewModel.syncStatusVideo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        viewModel.syncStatusVideo();
    }

    /**
     * Reacts only to events of the status type. With refresh set, it scrolls to the top, shows the
     * swipe indicator and reloads the grid from cursor 0; otherwise it only scrolls.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScrollTopRefresh(ScrollTopEvent event) {
        if (ScrollTopEvent.TYPE_STATUS.equals(event.type)) {
            if (event.refresh) {
                videoRecyclerView.scrollToPosition(0);
                swipeRefresh.setRefreshing(true);
                lastCursor = 0;
                loadStatusData();
                // 同步 whatsapp
                viewModel.syncStatusVideo();
            } else {
                videoRecyclerView.scrollToPosition(0);
            }
        }
    }

    /**
     * Any status video change reloads the strip.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStatusVideoChangeEvent(StatusVideoChangeEvent event) {
        Logger2.info("VideoHome", "onStatusVideoChangeEvent");
        viewModel.loadVideoList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStatusVideoClearAllNewFlagEvent(StatusVideoClearAllNewFlagEvent event) {
        // The strip is reloaded here as well, the same as for a status video change.
        Logger2.info("VideoHome", "onStatusVideoClearAllNewFlagEvent");
        viewModel.loadVideoList();
    }

    /**
     * Sets statusView to status 1 before every request. The third argument is true only for the
     * fragment's first request, and only if it starts at cursor 0.
     */
    public final void loadStatusData() {
        statusView.setStatus(1);
        viewModel.loadVideoDetail(lastCursor, -1, lastCursor == 0 && firstLoad);
        firstLoad = false;
    }

    /**
     * Handles one grid page. A null page from cache keeps paging open and shows status 1; a null
     * page from any other source marks load-more as failed and shows status 2. Every path stops
     * the swipe indicator.
     */
    private void onStatusListResult(FetchResult2<MomentPage> result) {
        MomentPage pageInfo = result.data;
        boolean refresh = true;
        if (pageInfo == null) {
            if (result.from == DataFrom.Cache) {
                videoListAdapter.loadMoreComplete();
                statusView.setStatus(1);
            } else {
                videoListAdapter.loadMoreFail();
                statusView.setStatus(2);
            }
        } else {
            // refresh is always true here, so the grid is replaced only when the page answers
            // request id 0; other pages are appended.
            boolean contentFull = updateVideoList(pageInfo.moments, refresh && pageInfo.requestId == 0, result.from);
            // Paging ends when updateVideoList reports three rejected updates in a row or when the
            // page's nextId is -1.
            if (contentFull || pageInfo.nextId == -1) {
                videoListAdapter.loadMoreEnd();
            } else {
                videoListAdapter.loadMoreComplete();
            }
            if (contentFull) {
                // -1 stored as the cursor records that the grid is treated as finished.
                lastCursor = -1;
            } else {
                lastCursor = pageInfo.nextId;
            }
            statusView.setStatus(0);
        }
        swipeRefresh.setRefreshing(false);
    }

    private void refreshStatusList() {
        viewModel.loadVideoList();
    }

    /**
     * Stops the spinner one second after a strip list arrives; a null list is treated as empty.
     */
    public final void updateStatusList(List<MomentItem> items) {
        hideLoadingDelayed(1 * 1000);
        if (items == null) {
            items = Collections.emptyList();
        }
        statusAdapter.setNewData(items);
        boolean listEmpty = items.isEmpty();
        if (listEmpty) {
            emptyLayout.setVisibility(View.VISIBLE);
            insideLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            insideLayout.setVisibility(View.VISIBLE);
            // The all-status tile appears only with more than five items; with exactly five it
            // stays hidden.
            if (items.size() > 5) {
                allStatusLayout.setVisibility(View.VISIBLE);
            } else {
                allStatusLayout.setVisibility(View.GONE);
            }
        }

        // The height animates only when the list switches between empty and non-empty while
        // expanded. If collapsed, the new state is only recorded, and the next expand uses it.
        if (statusListEmpty != listEmpty) {
            statusListEmpty = listEmpty;
            if (switcherExpanded) {
                int from;
                int to;
                if (statusListEmpty) {
                    from = statusItemSizeSmall;
                    to = statusItemSizeLarge;
                } else {
                    from = statusItemSizeLarge;
                    to = statusItemSizeSmall;
                }
                animateContentHeight(from, to);
            }
        }
    }

    /**
     * Inserts one native ad slot when allowed, hands the list to the adapter and tracks rejected
     * updates. It returns true once three consecutive updates have been rejected.
     */
    public final boolean updateVideoList(List<MomentWrap> moments, boolean refresh, DataFrom dataFrom) {
        if (moments == null) {
            moments = Collections.emptyList();
        }
        GpAdIds adIds = GpAdIdConfig.INSTANCE.getAdmobIds();
        GpAdService gpAdService = Axis.Companion.getService(GpAdService.class);
        // Ads count as enabled unless the IndiaCheckService exists and reports ad loading
        // disabled.
        boolean admobEnabled = Axis.Companion.getService(IndiaCheckService.class) != null ? !Axis.Companion.getService(IndiaCheckService.class).admobAdLoadDisable() : true;

        // A slot is added only when ads are enabled, the user is not a member, a video-flow ad id
        // exists and native ads are available.
        if (admobEnabled && !Axis.Companion.getService(LoginService.class).isMember() &&
            adIds != null && !TextUtils.isEmpty(adIds.getVideoFlowAdId())
            && gpAdService != null && gpAdService.isGpNativeAdsAvailable()) {
            // The ad always becomes the sixth entry: with 5 moments it is appended, with 8 it goes
            // to index 5 to make 9, and under 5 no ad is added.
            if (moments.size() == 5) {
                moments.add(createAdWrap());
            } else if (moments.size() > 5) {
                moments.add(5, createAdWrap());
            }
        }
        // replaceMoments returning false counts as a rejected update.
        boolean isInvalidUI = !videoListAdapter.replaceMoments(moments, refresh);
        if (isInvalidUI) {
            retryCount += 1;
            Logger2.warn("VideoHome", "updateVideoListUI 无效数据次数 %d", retryCount);
        } else {
            retryCount = 0;
        }
        // On a replacing update the evaluator's ranges are reset. Visible videos are preloaded
        // only for network data, not for cached data.
        if (refresh) {
            scrollHelper.resetRanges();
            if (dataFrom == DataFrom.NET) {
                reportVisibleVideos();
            }
        }
        if (retryCount >= 3) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns at once when both storage permissions are held. Otherwise it requests them with code
     * 10086; the first callback reloads the status strip and the second does nothing.
     */
    public final void requestStoragePermission() {
        if (isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
            isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return;
        }
        requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 10086,
                          () -> refreshStatusList(),
                          () -> {
                          });
    }

    /**
     * Builds a grid entry of wrap type 2, which onVideoItemClick ignores and reportStatistics
     * skips. Its ad id is the current thread CPU time in milliseconds as a string.
     */
    public final MomentWrap createAdWrap() {
        MomentWrap wrap = new MomentWrap();
        PlatAdWrap adWrap = new PlatAdWrap();
        adWrap.sAdsId = String.valueOf(SystemClock.currentThreadTimeMillis());
        wrap.tPlatAd = adWrap;
        // 平台广告项
        wrap.iWrapType = 2;
        return wrap;
    }

    // 预加载当前可见区域内（最多 5 个）的视频
    public final void reportVisibleVideos() {
        // Converts visible adapter positions to data indexes. When both are 0, as on a fresh
        // layout, up to five items from the top are preloaded.
        int firstVisibleItemPosition = toDataIndex(videoRecyclerView.firstVisibleItemPosition());
        int lastVisibleItemPosition = toDataIndex(videoRecyclerView.lastVisibleItemPosition());
        List<MomentWrap> data = videoListAdapter.getData();
        int size = data.size();
        // end caps the range at the last visible index and at five past the first. For example,
        // first 4 and last 7 give end = min(size, 7, 9) = 7, so subList(4, 7) preloads items 4 to
        // 6.
        int end = Math.min(size,
                Math.min(firstVisibleItemPosition == 0 && lastVisibleItemPosition == 0 ? Math.min(size, 5)
                : lastVisibleItemPosition, firstVisibleItemPosition + 5));
        // No visible item (-1) or an empty range skips preloading.
        if (firstVisibleItemPosition != -1 && end != -1 && firstVisibleItemPosition < end) {
            ArrayList<VideoSource> sources = MomentVideoConverter.toVideoItems(data.subList(firstVisibleItemPosition, end));
            if (sources != null && sources.size() > 0) {
                // The preloader is unpaused before new sources are queued.
                PreloadManager.getInstance().setPaused(false);
                PreloadManager.getInstance().preload(sources);
            }
        }
    }

    /**
     * With one header, position 3 maps to data index 2; the header itself clamps to 0.
     */
    private int toDataIndex(int position) {
        // 去除 Header 后对应数据列表的 Position，-1 表示无可见项
        return position == -1 ? -1 : Math.max(0, position - videoListAdapter.getHeaderLayoutCount());
    }

    public final void showLanguageDialog() {
        languageDialog.show();
        StatsReporter.get().onEvent("VideoLangDialogShow");
    }

    /**
     * Splits the evaluated positions into three id lists: plain videos (type 0), operation slots
     * (type 1) and preview ads (type 1 with iType 2). Ad slots (type 2) are skipped. Any exception
     * is logged so a report failure never reaches the scroll callback.
     */
    private void reportStatistics(Set<Integer> items) {
        MomentWrap lastMoment = null;
        try {
            List<Long> moments = new ArrayList<>(items.size());
            List<Long> operations = new ArrayList<>();
            List<Long> previewAdIds = new ArrayList<>();
            for (Integer position : items) {
                // Subtracts one for the single blank header; position 0 is the header and is
                // skipped.
                Integer index = position - 1; // 去除 Header 后对应数据列表的 Position
                if (index < 0) {
                    continue;
                }
                MomentWrap item = videoListAdapter.getItem(index);
                // The extras for both video reports come from the last position looked up, which
                // can be null if that lookup found nothing.
                lastMoment = item;
                if (item == null) {
                    continue;
                }
                // 1 运营位，0 普通视频
                if (item.iWrapType == 1) {
                    if (item.tOperAd != null && item.tOperAd.iType == 2) {
                        previewAdIds.add(item.lMomId);
                    } else {
                        operations.add(item.lMomId);
                    }
                } else if (item.iWrapType == 0) {
                    moments.add(item.lMomId);
                }
            }
            scrollHelper.reportItemVideoVV(moments, 1, 0,
                                           MomentReportHelper.extraOf(lastMoment));
            scrollHelper.reportOperationVV(operations, 1, 0);
            scrollHelper.reportItemVideoVV(previewAdIds, 6, 0,
                                           MomentReportHelper.extraOf(lastMoment)); // 预览广告独立上报
        } catch (Exception e) {
            Logger2.error("VideoHome", e, "处理瀑布统计异常");
        }
    }
}

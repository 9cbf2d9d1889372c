/*
 * Drives the material home screen: a two-column grid of material items loaded page by page from
 * MaterialViewModel, topped by a category row and an auto-scrolling banner, with a toolbar whose
 * selected state follows the scroll. initView builds the views and helpers, initListener wires
 * clicks and observes the view model's LiveData, and initData requests the first page. Each list
 * result lands in onMaterialListResult, which advances pageNum for the next load-more. Native-ad
 * placeholders, pinned new-user materials and a one-time floating card are merged into what the
 * list shows. A tap on the magic-picture entry first makes sure the "segment" and "head" models
 * are on disk, and the fragment handles login, logout, unread-count and scroll-to-top events from
 * EventBus on the main thread.
 */
package app.material.home;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ad.admob.GpAdIds;
import com.ai.fly.login.LoginService;
import com.ai.fly.material.edit.MaterialEditService;
import com.ai.fly.material.home.MaterialHomeListAdapter;
import com.ai.fly.material.home.R;
import com.ai.fly.material.home.bean.GetMaterialListRsp;
import com.ai.fly.material.home.bean.MaterialBanner;
import com.ai.fly.material.home.bean.MaterialCategory;
import com.ai.fly.material.home.category.MaterialCategoryActivity;
import com.ai.fly.material.home.search.MaterialSearchActivity;
import com.ai.fly.user.UserService;
import com.ai.fly.view.FastScrollUpController;
import com.bi.basesdk.pojo.MaterialItem;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dralavo.ad.GpAdService;
import com.dralavo.arch.repository.DataFrom;
import com.dralavo.velrenix.MaterialComponentService;
import com.dralavo.venus.VenusResourceService;
import com.dralavo.widget.MultiStatusView;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import app.base.ui2.BaseFragment2;
import app.material.home.banner.MaterialBannerAdapter;
import app.bridge.DavinciLauncher;
import app.arch.result.FetchResult2;
import app.common.util.thread.ThreadUtils;
import app.ad.GpAdIdConfig;
import app.filecache.PlaceholderColors;
import app.core.wup.NotificationAmountHolder;
import app.event.LoginEvent;
import app.event.LogoutEvent;
import app.event.ScrollTopEvent;
import app.util.DensityUtil2;
import app.stats.StatsReporter;
import app.glide.ImageLoader2;
import app.log.Logger2;
import app.jump.UrlJumper;
import ad.placement.InterstitialLoader;
import app.venus.VenusCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kotlin.Pair;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;

import tv.athena.core.axis.Axis;

/**
 * Holds both the view references and the paging and model-loading state, so every callback below
 * reads and writes these shared public fields directly.
 */
public class MaterialHomeFragment extends BaseFragment2 {

    public ImageView userIconView;
    public ImageView msgRedPointView;
    public LinearLayout searchLayout;
    public SwipeRefreshLayout contentRefreshLayout;
    public RecyclerView contentRecyclerView;
    public LinearLayout categoryLayout;
    public ImageView magicPictureView;
    public ImageView magicVideoView;
    public ViewGroup bannerContainer;
    public Banner bannerView;

    /**
     * Local copies of the latest lists from the view model. updateBanners and updateCategories
     * clear and refill them, and the banner callbacks index into banners by position.
     */
    public List<MaterialBanner> banners = new LinkedList<>();
    public List<MaterialCategory> categories = new LinkedList<>();
    /**
     * Page to request next. It is reset to 1 for a refresh or retry, and set to page + 1 after a
     * result that reports more pages.
     */
    public int pageNum = 1;
    public GridLayoutManager layoutManager;
    public MaterialHomeListAdapter materialAdapter;
    public LayoutInflater inflater;
    public MaterialViewModel viewModel;
    /**
     * Scroll distance in pixels (21dp) at which updateTitleAlpha switches the toolbar to its
     * selected state.
     */
    public int scrollThreshold;
    /**
     * Empty view of the adapter. It is set to 1 before each load, 0 after a usable result and 2
     * after a failed result that did not come from cache.
     */
    public MultiStatusView statusView;
    /**
     * Last state pushed to the toolbar, so setSelected runs only when the state actually changes.
     */
    public boolean titleSelected;

    public static MaterialHomeFragment newInstance() {
        return new MaterialHomeFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister at the end of onDestroy, so the @Subscribe handlers below
        // stay active for the whole fragment lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void initData() {
        // Every initial load starts from page 1, whatever pageNum held before.
        pageNum = 1;
        loadData();
    }

    @SuppressLint("CheckResult")
    @Override
    public void initListener() {
        // Uses the views, adapter, view model and scrollHelper assigned in initView, so it must
        // run after initView.
        magicPictureView.setOnClickListener(this::onMagicPictureClick);
        magicVideoView.setOnClickListener(this::onMagicVideoClick);
        searchLayout.setOnClickListener(this::onSearchClick);
        contentRefreshLayout.setOnRefreshListener(this::onRefresh);
        // Load-more reuses loadData, which requests the pageNum that onMaterialListResult already
        // advanced.
        materialAdapter.setOnLoadMoreListener(this::loadData, contentRecyclerView);
        materialAdapter.setOnItemClickListener(new ThrottledItemClickListener() {
            @Override
            public void onValidItemClick(BaseQuickAdapter adapter, View view, int position) {

                MaterialItem item = materialAdapter.getItem(position);
                if (item == null) {
                    return;
                }
                // Type 2 is the multiItemType that createAdItem gives native-ad placeholders, so
                // taps on those rows do nothing here.
                if (item.getItemType() == 2) {
                    return;
                }
                // Items tagged "ad" only open their actionUrl, if they have one. Every other item
                // opens the editor, may show an interstitial, and reports the click when it is a
                // pinned new-user material.
                if (item.biCateType != null && item.biCateType.equals("ad")) {
                    if (!TextUtils.isEmpty(item.actionUrl)) {
                        UrlJumper.jump(getContext(), item.actionUrl);
                    }
                } else {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        Axis.Companion.getService(MaterialEditService.class).start(activity, item);
                        showSplashAd();
                        reportTopMaterialClickInternal(item.biId);
                    }
                }
            }
        });
        bannerView.setOnBannerListener(new com.youth.banner.listener.OnBannerListener() {
            public void reportBannerShow(int pos) {
                if (banners == null) {
                    return;
                }
                int size = banners.size();
                if (pos >= size) {
                    return;
                }
                MaterialBanner mMaterialBanner = banners.get(pos);
                if (mMaterialBanner != null && !TextUtils.isEmpty(mMaterialBanner.url)) {
                    StatsReporter.getInstance().onEvent("BannerShow", mMaterialBanner.url);
                }
            }

            @Override
            public void OnBannerClick(Object data, int pos) {
                // Positions past the end of the local copy are ignored. For example, a click at
                // position 3 while only 3 banners are held returns early.
                if (banners == null) {
                    return;
                }
                int size = banners.size();
                if (pos >= size) {
                    return;
                }
                MaterialBanner banner = banners.get(pos);
                // Banners without a url neither navigate nor report a click.
                if (!TextUtils.isEmpty(banner.url)) {
                    UrlJumper.jump(getContext(), banner.url);
                    StatsReporter.getInstance().onEvent("BannerBtnClick", banner.url);
                }
            }
        });
        statusView.setOnClickListener(this::onRetryClick);

        contentRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The title state is updated only while the first adapter row is attached. The
                // offset is how far that row's top has moved above the list top: a top of -40
                // gives 40.
                int pos = layoutManager.findFirstVisibleItemPosition();
                if (pos != 0) {
                    return;
                }
                View firstChildView = layoutManager.findViewByPosition(pos);
                if (null == firstChildView) {
                    return;
                }
                int scrollOffset = -firstChildView.getTop();
                updateTitleAlpha(scrollOffset);
            }
        });
        userIconView.setOnClickListener(this::onUserCenterClick);
        // These observers are bound to the fragment's lifecycle, so LiveData delivers to them only
        // while it is at least started.
        viewModel.categoriesLiveData.observe(this, this::updateCategories);
        viewModel.bannersLiveData.observe(this, this::updateBanners);
        viewModel.materialListLiveData.observe(this, this::onMaterialListResult);
        // Each exposure set from the tracker is turned into material ids in reportExposure.
        scrollHelper.setListener(this::reportExposure);
        viewModel.materialItemsLiveData.observe(this, this::insertNewUserMaterials);
        viewModel.selectedMaterialLiveData.observe(this, this::showFloatWindow);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // The view model is created first because the banner height below comes from
        // computeItemWidth.
        viewModel = new ViewModelProvider(this).get(MaterialViewModel.class);
        inflater = LayoutInflater.from(getContext());
        scrollThreshold = DensityUtil2.dp2px(21);

        userIconView = getMRootView().findViewById(R.id.user_icon_iv);
        msgRedPointView = getMRootView().findViewById(R.id.msg_red_point_tv);
        searchLayout = getMRootView().findViewById(R.id.search_ll);
        contentRefreshLayout = getMRootView().findViewById(R.id.content_srl);
        // Pushes the toolbar offset row down by the status-bar height.
        adjustStatusBarHeight(getMRootView().findViewById(R.id.offset_ll));
        contentRecyclerView = getMRootView().findViewById(R.id.content_rv);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        contentRecyclerView.setLayoutManager(layoutManager);
        materialAdapter = new MaterialHomeListAdapter(getActivity());
        contentRecyclerView.setAdapter(materialAdapter);
        // Inflated without a parent, because the adapter attaches it as its empty view.
        statusView = (MultiStatusView) inflater.inflate(R.layout.include_multi_status_view, null);
        statusView.setErrorText(R.string.app_load_material_info_failed);
        statusView.setEmptyText(R.string.app_empty_status);
        // Shows status 1 until the first result arrives in onMaterialListResult.
        statusView.setStatus(1);
        materialAdapter.setEmptyView(statusView);
        ViewGroup categoryRoot = (ViewGroup) inflater.inflate(R.layout.home_material_category_layout, null);
        categoryLayout = categoryRoot.findViewById(R.id.category_layout);
        magicPictureView = categoryRoot.findViewById(R.id.magic_picture_iv);
        magicVideoView = categoryRoot.findViewById(R.id.magic_video_iv);
        // The category header is added before the banner header, so it sits above it. It stays
        // hidden until updateCategories receives at least one category.
        materialAdapter.addHeaderView(categoryRoot);
        categoryLayout.setVisibility(View.GONE);

        ViewGroup bannerRoot = (ViewGroup) inflater.inflate(R.layout.home_banner_layout, null);
        bannerContainer = bannerRoot.findViewById(R.id.banner_cv);
        bannerView = bannerRoot.findViewById(R.id.banner);
        initBanner();
        materialAdapter.addHeaderView(bannerRoot);
        // The banner is sized once here and stays hidden until updateBanners has data to show.
        bannerView.getLayoutParams().height = viewModel.computeItemWidth(getActivity());
        bannerContainer.setVisibility(View.GONE);

        //顶部滑动按钮
        new FastScrollUpController(this, contentRecyclerView, (ImageView) getMRootView().findViewById(R.id.scroll_up_iv), 0);

        // Created after the adapter is attached. initListener then gives it its listener,
        // refreshes reset its ranges and onDestroy releases it.
        scrollHelper = new MaterialExposureTracker(contentRecyclerView);
    }

    private void onMagicPictureClick(View view) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // When the models are not on disk yet, this starts their download and returns false. On
        // success the Venus listener clicks this view again, and that second pass gets true.
        boolean bool = checkAndLoadVenusModel();
        if (!bool) {
            return;
        }
        // Opens the activity class supplied by MaterialEditService through DavinciLauncher, then
        // may show an interstitial.
        Intent intent = new Intent(activity, Axis.Companion.getService(MaterialEditService.class).getImageEditorResultActivityCls());
        DavinciLauncher.start(activity, intent);
        StatsReporter.getInstance().onEvent("MagicPictureBtnClick");
        showSplashAd();
    }

    private void onMagicVideoClick(View view) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Axis.Companion.getService(MaterialComponentService.class).launchSydeZoCategoryActivity(activity);
        StatsReporter.getInstance().onEvent("MagicVideoBtnClick");
        showSplashAd();
    }

    private void onSearchClick(View view) {
        startActivity(new Intent(getActivity(), MaterialSearchActivity.class));
    }

    /**
     * A retry from the error view restarts at page 1, the same way pull-to-refresh does below.
     */
    private void onRetryClick(View view) {
        pageNum = 1;
        loadData();
    }

    private void onRefresh() {
        pageNum = 1;
        loadData();
    }

    private void onUserCenterClick(View view) {
        Axis.Companion.getService(UserService.class).gotoUserHomepage(getActivity(), viewModel.getUid());
        StatsReporter.getInstance().onEvent("MaterialUserCenterBtnClick");
    }

    public final void loadData() {
        // The result returns through materialListLiveData into onMaterialListResult, which changes
        // the status and the paging state.
        statusView.setStatus(1);
        viewModel.loadData(pageNum);
    }

    private void onMaterialListResult(FetchResult2 result) {
        GetMaterialListRsp rsp = (GetMaterialListRsp) result.data;

        // A result counts as usable only if it carries data and a non-negative code. Anything else
        // goes to the failure branch.
        if (rsp != null && rsp.data != null && rsp.code >= 0) {
            GetMaterialListRsp.Data data = rsp.data;
            // Page 1 means the adapter data is replaced. Any later page is appended.
            updateMaterialListUI(data.list, data.page == 1);
            // The field compared with page is named totalCount. With page 2, totalCount 5 and a
            // non-empty list, load-more stays open and pageNum becomes 3. With page 5, or an empty
            // list, load-more is ended.
            if (data.page < data.totalCount && data.list != null && !data.list.isEmpty()) {
                materialAdapter.loadMoreComplete();
                pageNum = data.page + 1;
            } else {
                materialAdapter.loadMoreEnd();
            }
            statusView.setStatus(0);
        } else {
            // A failed result from cache keeps load-more open and leaves the existing content
            // visible. Only a failure not from cache shows the error status.
            if (result.from == DataFrom.Cache) {
                materialAdapter.loadMoreComplete();
                statusView.setStatus(0);
            } else {
                materialAdapter.loadMoreFail();
                statusView.setStatus(2);
            }
        }
        // Runs in every branch, so the refresh spinner started by pull-to-refresh or a scroll-top
        // event is always cleared.
        contentRefreshLayout.setRefreshing(false);
    }

    public final void adjustStatusBarHeight(View toolBar) {
        int statusBarHeight;
        // Reads the platform's status_bar_height dimension and adds it to the view's existing top
        // margin. Calling this twice on the same view adds it twice.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) toolBar.getLayoutParams();
        params.setMargins(params.leftMargin,
                params.topMargin + statusBarHeight,
                params.rightMargin,
                params.bottomMargin);
    }

    /**
     * Tracks which adapter positions have been exposed. It is reset on each refresh in
     * updateMaterialListUI and released in onDestroy.
     */
    public MaterialExposureTracker scrollHelper;


    private void reportExposure(Set exposureItems) {
        try {
            List<Integer> ids = new ArrayList<>(exposureItems.size());
            // Tracked positions are one ahead of the adapter's data index. For example, 3 maps to
            // data item 2, and 0 becomes -1 and is skipped.
            for (int i : (Set<Integer>) exposureItems) {
                i = i - 1;
                if (i < 0)
                    continue;
                MaterialItem item = materialAdapter.getItem(i);
                // Missing items and items tagged "ad" are left out of the exposure report.
                if (item == null || (!TextUtils.isEmpty(item.biCateType) && "ad".equals(item.biCateType)))
                    continue;
                ids.add(item.id);
            }
            scrollHelper.reportIfNotEmpty(ids);
        } catch (Exception e) {
            Logger2.error("VideoHome", e, "处理素材上报统计异常");
        }
    }

    private void onCategoryClick(View view) {
        // The tag is the MaterialCategory that updateCategories set on the view. A url takes
        // precedence over a type, and a category with neither does nothing.
        MaterialCategory category = (MaterialCategory) view.getTag();
        if (category == null) {
            return;
        }
        if (!TextUtils.isEmpty(category.url)) {
            UrlJumper.jump(getContext(), category.url);
        } else if (!TextUtils.isEmpty(category.type)) {
            MaterialCategoryActivity.launch(getContext(), category);
            StatsReporter.getInstance().onEvent("CategoryBtnClick", category.type);
            showSplashAd();
        }
    }

    /**
     * A field initialised at construction, so it exists before updateCategories attaches it to
     * each category view.
     */
    public View.OnClickListener categoryClickListener = this::onCategoryClick;

    public final void showSplashAd() {
        // Members never see the interstitial. Non-members see it only when the ad ids, the ad
        // service, the loader and a splash ad id are all present and the loader reports ready.
        boolean isMember = Axis.Companion.getService(LoginService.class).isMember();
        if (isMember) {
            return;
        }
        GpAdService adService = Axis.Companion.getService(GpAdService.class);
        GpAdIds adIds = GpAdIdConfig.INSTANCE.getAdmobIds();
        if (adIds == null || adService == null) {
            return;
        }
        String splashAdId = adIds.getSplashAdId();
        InterstitialLoader splashAd = adService.splashAdService();
        if (splashAd == null || splashAdId == null || !splashAd.isReady()) {
            return;
        }
        // The ad is shown 100 ms after the triggering navigation has started.
        ThreadUtils.postDelayed(() -> showSplashAdInternal(splashAd, splashAdId), 100);
    }

    private void showSplashAdInternal(InterstitialLoader splashAd, String splashAdId) {
        // The activity is read when the delayed task runs, not when it was scheduled.
        splashAd.show(getActivity(), splashAdId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // startBanner only restarts the loop if the banner adapter already holds items.
        startBanner();
    }

    @Override
    public void onPause() {
        if (bannerView != null) {
            // Pausing stops the banner without checking its item count, unlike stopBanner.
            bannerView.stop();
        }
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (bannerView != null) {
            // Hiding and showing the fragment stops and restarts the banner loop.
            if (hidden) {
                stopBanner();
            } else {
                startBanner();
            }
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroy() {
        // Releases the exposure tracker, drops the Venus listener and any progress dialog, then
        // ends the EventBus registration made in onCreate.
        super.onDestroy();
        if (scrollHelper != null) {
            scrollHelper.release();
        }
        if (venusListener != null) {
            VenusResourceService venusResourceService = Axis.Companion.getService(VenusResourceService.class);
            if (venusResourceService != null) {
                venusResourceService.unRegister(venusListener);
            }
        }
        hideProgressDialog();
        unregisterVenus();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Both model types must have existing files before the magic-picture editor opens. The same
     * array is passed to startLoad and returned as the listener's valid types.
     */
    public static final String[] VENUS_MODEL_TYPES = new String[]{"segment", "head"};
    /**
     * Created on the first load attempt and reused by every later attempt and retry.
     */
    public VenusCallback venusListener;
    /**
     * Set when the progress dialog is cancelled or the retry dialog is declined. While it is set,
     * progress updates are ignored and a successful load does not reopen the editor.
     */
    public boolean userCancelled;

    public final boolean checkAndLoadVenusModel() {
        // Models already on disk let the caller open the editor immediately.
        if (isModelLoaded(VENUS_MODEL_TYPES)) {
            return true;
        }
        VenusResourceService venusResourceService = Axis.Companion.getService(VenusResourceService.class);
        if (venusResourceService == null) {
            return false;
        }
        DialogInterface.OnCancelListener cancelListener = this::onDialogCancel;
        // The listener is built only once, so its callbacks capture the cancelListener and service
        // from the first call.
        if (venusListener == null) {
            venusListener = new VenusCallback() {
                @Override
                public void onSingleVenusFail(@NotNull String modelType, Throwable e) {
                    //上传异常至Firebase
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    Logger2.debug("MaterialHomeFragment", "onSingleVenusFail() : modelType = [" + modelType + "]");
                    unregisterVenus();
                    // A message such as "No Space Left on device" matches after lower-casing with
                    // Locale.US, which selects the no-space text in the retry dialog.
                    boolean isSpaceFull = e.getMessage() != null && e.getMessage().toLowerCase(Locale.US).contains("no space left");
                    // The listener is unregistered for every failure, but only a failure for
                    // "segment" or "head" hides the progress dialog and offers a retry.
                    for (String targetModelType : VENUS_MODEL_TYPES) {
                        if (modelType.equals(targetModelType)) {
                            hideProgressDialog();
                            String msg = isSpaceFull ? getString(R.string.str_venus_model_load_fail_no_space) : getString(R.string.str_venus_model_load_fail);
                            showRetryDialog(msg,
                                    (dialog, which) -> retryLoad(cancelListener, venusResourceService, dialog, which),
                                    (dialog, which) -> cancelLoad(dialog, which));
                            break;
                        }
                    }
                }

                @Override
                public void onSingleVenusLoading(@NotNull String modelType, float progress) {
                    Log.d("MaterialHomeFragment", "onSingleVenusLoading() modelType = [" + modelType + "], progress = [" + progress + "]");
                    if (userCancelled) {
                        return;
                    }
                    // Progress is a fraction that is shown as a whole percent. For example, 0.456
                    // becomes 45.
                    String showProgress = getString(R.string.mh_loading_model_files, (int) (progress * 100));
                    showProgressDialog(showProgress, cancelListener);
                }

                @Override
                public void onSingleVenusSuccess(@NotNull String modelType, @NotNull String[] pathList) {
                    Logger2.debug("MaterialHomeFragment", "onSingleVenusSuccess() : modelType = [" + modelType + "]");
                    // Success arrives once per model, so the flow finishes only when isModelLoaded
                    // sees files for both types. performClick then re-enters onMagicPictureClick.
                    if (isModelLoaded(VENUS_MODEL_TYPES)) {
                        unregisterVenus();
                        hideProgressDialog();
                        if (!userCancelled) {
                            magicPictureView.performClick();
                        }
                    }
                }

                public String[] validModelTypeList() {
                    return VENUS_MODEL_TYPES;
                }

                // A retry clears the cancel flag and registers the listener again, because the
                // failure callback unregistered it.
                private void retryLoad(DialogInterface.OnCancelListener cancelListener, VenusResourceService venusResourceService, DialogInterface dialog, int which) {
                    userCancelled = false;
                    String msg = getString(R.string.mh_loading_model_files, 0);
                    showProgressDialog(msg, cancelListener);
                    venusResourceService.register(venusListener);
                    venusResourceService.startLoad("MaterialHomeFragment onSingleVenusFail", VENUS_MODEL_TYPES);
                }

                private void cancelLoad(DialogInterface dialog, int which) {
                    userCancelled = true;
                }
            };
        }
        // Each call clears any earlier cancellation, shows the dialog at 0% and starts a fresh
        // load of both types.
        userCancelled = false;
        String msg = getString(R.string.mh_loading_model_files, 0);
        showProgressDialog(msg, cancelListener);
        venusResourceService.register(venusListener);
        venusResourceService.startLoad("MaterialHomeFragment checkAndLoadVenusModelForMagicPicture", VENUS_MODEL_TYPES);
        // False tells the caller to wait. The editor opens later from onSingleVenusSuccess.
        return false;
    }

    public final void unregisterVenus() {
        VenusResourceService venusResourceService = Axis.Companion.getService(VenusResourceService.class);
        if (venusResourceService != null && venusListener != null) {
            venusResourceService.unRegister(venusListener);
        }
    }

    /**
     * Cancelling the progress dialog stops listening but does not stop a load already in progress.
     */
    private void onDialogCancel(DialogInterface dialog) {
        userCancelled = true;
        unregisterVenus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScrollTopRefresh(ScrollTopEvent event) {
        // Events for other targets are ignored.
        if (ScrollTopEvent.TARGET_MATERIAL.equals(event.target)) {
            // A refresh reloads from page 1 and shows the spinner until onMaterialListResult
            // clears it.
            if (event.refresh) {
                contentRecyclerView.scrollToPosition(0);
                contentRefreshLayout.setRefreshing(true);
                pageNum = 1;
                loadData();
            } else {
                contentRecyclerView.scrollToPosition(0);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginEvent event) {
        // After login the avatar is reloaded, with the default icon as fallback, and the
        // unread-message count is requested again.
        ImageLoader2.with(this).loadWithDefault(userIconView,
                viewModel.getAvatarUrl(), R.drawable.material_home_user_default_icon);
        Axis.Companion.getService(UserService.class).doGetUnreadMsg();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LogoutEvent event) {
        // Logout restores the default avatar and hides the unread dot.
        userIconView.setImageResource(R.drawable.material_home_user_default_icon);
        msgRedPointView.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NotificationAmountHolder holder) {
        if (holder.rsp != null) {
            // A count of 3 shows the dot and stores 3 in UserService, while 0 hides it. Holders
            // without a response are ignored.
            msgRedPointView.setVisibility(holder.rsp.iAmount > 0 ? View.VISIBLE : View.GONE);
            Axis.Companion.getService(UserService.class).setUnreadMsgCount(holder.rsp.iAmount);
        }
    }

    public final void updateMaterialListUI(List<MaterialItem> items, boolean refresh) {
        // A missing list becomes empty, so a refresh still clears the adapter and a load-more
        // appends nothing.
        if (items == null) {
            items = new ArrayList<>();
        }
        GpAdIds ids = GpAdIdConfig.INSTANCE.getAdmobIds();
        GpAdService ad = Axis.Companion.getService(GpAdService.class);
        boolean member = Axis.Companion.getService(LoginService.class).isMember();
        // Ad placeholders are added only for non-members, and only when a home-flow ad id exists
        // and native ads are available.
        if (!member && ids != null && !TextUtils.isEmpty(ids.getHomeMaterialFlowAdId()) && ad != null && ad.isGpNativeAdsAvailable()) {
            // The ad always becomes the sixth row of the page. With 5 items it is appended at
            // index 5, with 12 it is inserted at index 5, and with 4 no ad is added. This applies
            // to load-more pages as well as refreshes.
            if (items.size() == 5) {
                items.add(createAdItem());
            } else if (items.size() > 5) {
                items.add(5, createAdItem());
            }
        }
        if (refresh) {
            // A refresh replaces the list, so exposure ranges tracked for the old rows are
            // cleared.
            scrollHelper.resetRanges();
            // Deferred new-user materials are merged only if no item with the same biId is already
            // in the page. Inserting each at index 0 reverses their order: pending A then B ends
            // with B first.
            if (pendingItems != null && pendingItems.size() > 0) {
                for (MaterialItem selectedItem : pendingItems) {
                    boolean exist = false;
                    for (MaterialItem materialItem : items) {
                        if (TextUtils.equals(materialItem.biId, selectedItem.biId)) {
                            exist = true;
                            break;
                        }
                    }
                    if (!exist) {
                        items.add(0, selectedItem);
                        Logger2.info(NEW_USER_ARRANGEMENT_TAG, "延迟插入 id:" + selectedItem.biId + ", name:" + selectedItem.biName);
                    } else {
                        Logger2.info(NEW_USER_ARRANGEMENT_TAG, "已存在 id:" + selectedItem.biId);
                    }
                }
                // Pending items are consumed once, so a later refresh does not insert them again.
                pendingItems = null;
            }
            materialAdapter.setNewData(items);
        } else {
            materialAdapter.addData(items);
        }
    }

    /**
     * A blank item used only as a native-ad slot. Its multiItemType of 2 makes item clicks ignore
     * it.
     */
    public final MaterialItem createAdItem() {
        MaterialItem materialItem = new MaterialItem();
        materialItem.multiItemType = 2;
        return materialItem;
    }


    /**
     * Returns true only if every requested type has a non-empty file list and every listed path
     * exists. A missing entry for "head", or one deleted file, gives false.
     */
    public final boolean isModelLoaded(String[] types) {
        VenusResourceService venusResourceService = Axis.Companion.getService(VenusResourceService.class);
        if (venusResourceService == null) {
            return false;
        }
        HashMap<String, String[]> map = venusResourceService.getVenusModelHadLoadList(types);
        boolean res = true;
        for (String type : types) {
            String[] files = map.get(type);
            if (files == null || files.length <= 0) {
                return false;
            }
            for (String file : files) {
                if (!new File(file).exists()) {
                    res = false;
                    break;
                }
            }
            if (!res) {
                break;
            }
        }
        return res;
    }

    /**
     * The row is rebuilt from scratch each time, so views from earlier category lists never
     * linger.
     */
    public final void updateCategories(List<MaterialCategory> categoryList) {
        categories.clear();
        if (null != categoryList) {
            categories.addAll(categoryList);
        }
        categoryLayout.removeAllViews();
        // Sizes scale from a 360-unit-wide design. A 1080 px screen gives ratio 3: side padding
        // 48, spacing 36 and a 120 px square icon.
        float ratio = DensityUtil2.getScreenWidth() / 360f;
        int side = (int) (16 * ratio);
        int spacing = (int) (12 * ratio);
        int itemWidth = (int) (ratio * 40);
        int count = categories.size();
        for (int i = 0; i < count; i++) {
            MaterialCategory category = categories.get(i);
            ViewGroup item = (ViewGroup) inflater.inflate(R.layout.home_material_category_item, null);
            ViewGroup.LayoutParams params = item.getChildAt(0).getLayoutParams();
            params.width = itemWidth;
            params.height = itemWidth;
            // The first item gets the wider start padding and the last item the wider end padding.
            // A single category takes the first branch, with side at the start and spacing at the
            // end.
            if (i == 0) {
                item.setPaddingRelative(side, 0, spacing, 0);
            } else if (i == count - 1) {
                item.setPaddingRelative(spacing, 0, side, 0);
            } else {
                item.setPaddingRelative(spacing, 0, spacing, 0);
            }
            item.setTag(category);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            item.setOnClickListener(categoryClickListener);
            // The item layout is expected to hold the icon as child 0 and the name as child 1. The
            // casts fail otherwise.
            ImageView iconView = (ImageView) item.getChildAt(0);
            TextView nameView = (TextView) item.getChildAt(1);
            ImageLoader2.with(this).loadUrl(iconView, category.icon);
            nameView.setText(category.name);
            categoryLayout.addView(item, layoutParams);
        }
        // An empty list hides the whole category header.
        if (categories.isEmpty()) {
            categoryLayout.setVisibility(View.GONE);
        } else {
            categoryLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void updateBanners(List<MaterialBanner> mBanners) {
        banners.clear();
        if (null != mBanners) {
            banners.addAll(mBanners);
        }
        // An empty list stops the loop and hides the banner header. Otherwise the local copy is
        // handed to the banner and the loop starts.
        if (banners.isEmpty()) {
            bannerView.stop();
            bannerContainer.setVisibility(View.GONE);
        } else {
            bannerContainer.setVisibility(View.VISIBLE);
            bannerView.setDatas(banners);
            bannerView.start();
        }
    }

    public final void startBanner() {
        // Starting is skipped until the banner adapter has at least one item.
        if (bannerView != null && bannerView.getAdapter() != null
                && bannerView.getAdapter().getItemCount() > 0) {
            bannerView.start();
        }
    }

    public final void stopBanner() {
        if (bannerView != null && bannerView.getAdapter() != null
                && bannerView.getAdapter().getItemCount() > 0)
            bannerView.stop();
    }

    public final void initBanner() {
        // The adapter starts with an empty list and receives data later through setDatas in
        // updateBanners. Pages advance every 3000 ms.
        bannerView
                .setIndicator(new CircleIndicator(getActivity()))
                .setIndicatorGravity(1)
                .setIndicatorSelectedColor(Color.parseColor("#ffff6c1d"))
                .setIndicatorNormalColor(Color.parseColor("#99FFFFFF"))
                .setLoopTime(3000L)
                .setAdapter(new MaterialBannerAdapter(this, new ArrayList<>()));
    }

    public final void updateTitleAlpha(int scrollOffset) {
        // The offset is clamped to the threshold and scaled to 0–255. With a threshold of 63 px,
        // an offset of 30 gives 121 and leaves the title unselected, while 63 or more gives 255
        // and selects it.
        int redeterrn = (int) (Math.min(scrollThreshold, scrollOffset) * 1.0f / scrollThreshold * 255);
        boolean selected = redeterrn == 255 ? true : false;
        // Nothing is updated unless the selected state flips.
        if (titleSelected == selected) {
            return;
        }
        titleSelected = selected;
        searchLayout.setSelected(selected);
        userIconView.setSelected(selected);
    }

    /**
     * Holds new-user materials that arrived before the list had data. The next refresh in
     * updateMaterialListUI merges them.
     */
    public List<MaterialItem> pendingItems;
    /**
     * Ids of every new-user material received. The list only grows and may hold duplicates, and
     * reportTopMaterialClickInternal checks clicks against it.
     */
    public List<String> loadedIds;
    private static final String NEW_USER_ARRANGEMENT_TAG = "NewUserArrangement";

    // 新用户置顶模板插入列表头部，列表未加载时延迟到刷新时插入
    public final void insertNewUserMaterials(List<MaterialItem> materialItems) {
        // Insertion happens only while pageNum is 1 or 2, that is, before a second page has been
        // requested. After page 1 reports more pages, pageNum is 2, and after page 2 it is 3,
        // which rejects the insert.
        if ((pageNum != 1 && pageNum != 2) || materialItems == null || materialItems.size() <= 0) {
            Logger2.info(NEW_USER_ARRANGEMENT_TAG, "mPageNum != 1 || materialItems == null || materialItems.size() <= 0");
            return;
        }
        for (MaterialItem materialItem : materialItems) {
            if (loadedIds == null) {
                loadedIds = new ArrayList<>();
            }
            loadedIds.add(materialItem.biId);
        }
        // The adapter's own data list is modified in place, so notifyDataSetChanged is needed for
        // the rows to update.
        final List<MaterialItem> items = materialAdapter.getData();
        if (items.size() > 0) {
            pendingItems = null;
            for (MaterialItem selectedItem : materialItems) {
                Logger2.info(NEW_USER_ARRANGEMENT_TAG, "id:" + selectedItem.biId + ", name:" + selectedItem.biName);
                boolean exist = false;
                for (MaterialItem materialItem : items) {
                    if (TextUtils.equals(materialItem.biId, selectedItem.biId)) {
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    // As in the refresh merge, inserting each missing item at index 0 leaves the
                    // last received material at the top.
                    items.add(0, selectedItem);
                    Logger2.info(NEW_USER_ARRANGEMENT_TAG, "插入 id:" + selectedItem.biId + ", name:" + selectedItem.biName);
                } else {
                    Logger2.info(NEW_USER_ARRANGEMENT_TAG, "已存在 id:" + selectedItem.biId);
                }
            }
            materialAdapter.notifyDataSetChanged();
        } else {
            // Nothing is shown yet. The next refresh inserts these items before handing the page
            // to the adapter.
            pendingItems = materialItems;
            Logger2.info(NEW_USER_ARRANGEMENT_TAG, "主模板列表未加载，延迟插入");
        }
    }

    public final void showFloatWindow(Pair<MaterialItem, String> pair) {
        if (pair == null) {
            return;
        }
        // Inflating replaces the ViewStub in the hierarchy, so later calls find null and the card
        // appears at most once per view hierarchy.
        ViewStub viewStub = (ViewStub) findViewById(R.id.materialViewStub);
        if (viewStub != null) {
            View view = viewStub.inflate();
            // A tap opens the editor for the pair's material, hides the card and reports the click
            // with the pair's second value as media_source.
            view.setOnClickListener(v -> {
                Axis.Companion.getService(MaterialEditService.class).start(v.getContext(), pair.getFirst().biId);
                view.setVisibility(View.GONE);
                HashMap<String, String> extra = new HashMap<>();
                extra.put("id", pair.getFirst().biId);
                extra.put("media_source", pair.getSecond());
                StatsReporter.getInstance().onEvent("NewUserClickFloatWindow", pair.getFirst().biId, extra);
            });
            ImageView iv = view.findViewById(R.id.singleMaterialIv);
            ImageLoader2.with(this).load(iv, pair.getFirst().biImg, PlaceholderColors.INSTANCE.randomPlaceholderColor());
            view.findViewById(R.id.singleMaterialClose).setOnClickListener(v -> view.setVisibility(View.GONE));
            // The entrance animation runs only when the fragment is at least started. The show
            // event below is reported either way.
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.material_home_jump_material_anim));
            }
            HashMap<String, String> extra = new HashMap<>();
            extra.put("id", pair.getFirst().biId);
            extra.put("media_source", pair.getSecond());
            StatsReporter.getInstance().onEvent("NewUserShowFloatWindow", pair.getFirst().biId, extra);
        }
    }

    public final void reportTopMaterialClickInternal(String id) {
        // Only clicks on pinned new-user materials are reported, with an empty label and the id
        // and media source in the extras.
        if (loadedIds != null && loadedIds.contains(id)) {
            // 新用户置顶模板被点击时上报
            HashMap<String, String> extra = new HashMap<>();
            extra.put("media_source", viewModel.getMediaSource());
            extra.put("id", id);
            StatsReporter.getInstance().onEvent("NewUserClickTopMaterial", "", extra);
        }
    }
}

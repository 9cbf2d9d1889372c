/*
 * Shows a paged two-column grid of material items from ProMaterialHomeViewModel, with
 * pull-to-refresh, load-more, a loading and error status view, and a fast scroll-up button.
 * initView creates the views, adapter and view model. initListener wires callbacks onto those
 * objects, so it depends on initView having run. initData requests page 1. Each loadData call
 * shows the loading status and asks the view model for mPageNum. The view model's LiveData
 * delivers results to onMaterialListResult, which replaces or appends items, advances mPageNum and
 * ends paging on the last page. Tapping an item hands it to MaterialEditService.
 */
package com.ai.material.pro.ui.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.base.ui2.BaseFragment2;
import app.arch.result.FetchResult2;

import com.ai.fly.material.edit.MaterialEditService;
import com.ai.fly.material.home.bean.GetMaterialListRsp;
import com.ai.fly.view.FastScrollUpController;
import com.ai.material.proeditorimpl.R;
import com.bi.basesdk.pojo.MaterialItem;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dralavo.arch.repository.DataFrom;
import com.dralavo.widget.MultiStatusView;

import java.util.Collections;
import java.util.List;

import tv.athena.core.axis.Axis;

/**
 * Material home fragment
 */
public class ProMaterialHomeFragment extends BaseFragment2 {

    private static final String TAG = "MaterialHomeFragment";
    private static final String[] MODELS_FOR_MAGIC_PICTURE = {"segment", "head"};

    private LayoutInflater mLayoutInflater;
    private ProMaterialHomeViewModel mViewModel;
    private RecyclerView mContentRv;
    private ProMaterialHomeListAdapter mAdapter;
    private GridLayoutManager mGridLayoutManager;
    private SwipeRefreshLayout mRefreshLayout;
    private MultiStatusView mMultiStatusView;

    private FastScrollUpController mFastScrollUpController;

    /**
     * One-based page number for the next request. Refresh, retry and initData reset it to 1, and a
     * non-final successful page sets it to the following page.
     */
    private int mPageNum = 1;

    private void reloadFirstPage() {
        mPageNum = 1;
        loadData();
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        MaterialItem info = mAdapter.getItem(position);
        if (info != null) {
            // A fragment that is detached has no activity, and the click is then dropped.
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Axis.Companion.getService(MaterialEditService.class).start(activity, info);
            }
        }
    }

    private void onRetryClick(View view) {
        mPageNum = 1;
        loadData();
    }

    private void onMaterialListResult(FetchResult2<GetMaterialListRsp> result) {
        GetMaterialListRsp rsp = result.data;
        // A result counts as successful only with a non-null body and data and a code of 0 or
        // more.
        if (rsp != null && rsp.data != null && rsp.code >= 0) {
            GetMaterialListRsp.Data data = rsp.data;
            // Page 1 replaces the whole list, which is how refresh and retry clear old items; any
            // other page is appended.
            updateMaterialListUI(data.list, data.page == 1);
            // Example: page 3 with totalCount 3 ends load-more, and page 2 with totalCount 3
            // completes it and sets mPageNum to 3. An empty or null list also ends paging.
            if (data.page >= data.totalCount || data.list == null || data.list.isEmpty()) {
                mAdapter.loadMoreEnd();
            } else {
                mAdapter.loadMoreComplete();
                mPageNum = data.page + 1;
            }
            mMultiStatusView.setStatus(0);
        } else {
            // A failure that came from the cache keeps the status view and load-more as if nothing
            // failed. Only failures from other sources mark load-more failed and switch the status
            // view to 2.
            if (result.from == DataFrom.Cache) {
                mAdapter.loadMoreComplete();
                mMultiStatusView.setStatus(0);
            } else {
                mAdapter.loadMoreFail();
                mMultiStatusView.setStatus(2);
            }
        }
        // Stops the pull-to-refresh spinner in every branch, so a refresh never stays stuck on
        // screen.
        mRefreshLayout.setRefreshing(false);
    }

    /**
     * 给矩形缩进下来一段距离
     */
    private void adjustStatusBarHeight(View view) {
        // Reads the platform's status_bar_height dimension by name.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = getResources().getDimensionPixelSize(resourceId);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // The status bar height is added to the existing top margin, so a second call on the same
        // view would add it twice.
        params.setMargins(params.leftMargin, params.topMargin + statusBarHeight, params.rightMargin, params.bottomMargin);
    }

    private void loadData() {
        // The loading status is set before the request so the empty view shows progress while the
        // list has no items.
        mMultiStatusView.setStatus(1);
        mViewModel.loadData(mPageNum);
    }

    public static ProMaterialHomeFragment newInstance() {
        return new ProMaterialHomeFragment();
    }

    private void updateMaterialListUI(List<MaterialItem> ads, boolean isReload) {
        if (ads == null) {
            // A null list is treated as empty, so a null page 1 still clears the grid.
            ads = Collections.emptyList();
        }
        if (isReload) {
            mAdapter.setNewData(ads);
        } else {
            mAdapter.addData(ads);
        }
    }


    @Override
    public int getRootLayoutId() {
        return R.layout.pro_home_fragment;
    }

    @Override
    public void initData() {
        mPageNum = 1;
        loadData();
    }

    @SuppressLint("CheckResult")
    @Override
    public void initListener() {
        mRefreshLayout.setOnRefreshListener(() -> reloadFirstPage());
        // Load-more requests mPageNum, which onMaterialListResult has already moved to the next
        // page.
        mAdapter.setOnLoadMoreListener(() -> loadData(), mContentRv);
        mAdapter.setOnItemClickListener(this::onItemClick);
        // Any tap on the status view, including in its error state, restarts loading from page 1.
        mMultiStatusView.setOnClickListener(this::onRetryClick);
        mContentRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

            }
        });
        // The fragment is passed as the observer owner, so results arrive only while it is at
        // least started.
        mViewModel.materialListResult.observe(this, this::onMaterialListResult);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mViewModel = new ViewModelProvider(this).get(ProMaterialHomeViewModel.class);
        mLayoutInflater = LayoutInflater.from(getContext());
        mRefreshLayout = getMRootView().findViewById(R.id.content_srl);
        adjustStatusBarHeight(getMRootView().findViewById(R.id.offset_ll));
        mContentRv = getMRootView().findViewById(R.id.content_rv);
        mGridLayoutManager = new GridLayoutManager(getActivity(), 2);
        mContentRv.setLayoutManager(mGridLayoutManager);
        mAdapter = new ProMaterialHomeListAdapter(getActivity());
        mContentRv.setAdapter(mAdapter);

        // Loading/error/empty status view for the material list
        mMultiStatusView = (MultiStatusView) mLayoutInflater.inflate(R.layout.include_multi_status_view, null);
        mMultiStatusView.setErrorText(R.string.app_load_material_info_failed);
        mMultiStatusView.setEmptyText(R.string.app_empty_status);
        mMultiStatusView.setStatus(1);
        mAdapter.setEmptyView(mMultiStatusView);

        // sourceType 0 selects the Material click event. Passing the fragment as lifecycle owner
        // cancels the button's fade when the fragment is destroyed.
        mFastScrollUpController = new FastScrollUpController(this, mContentRv,
                getMRootView().findViewById(R.id.scroll_up_iv), 0);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any progress dialog still open is dismissed as the fragment goes away.
        hideProgressDialog();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}

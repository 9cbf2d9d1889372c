/*
 * Shows one sub-category's materials in a two-column grid, with pull-to-refresh, paged loading,
 * and a status view used as the adapter's empty view. onViewCreated sets up the views, reads the
 * category keys from the arguments, registers the listeners and requests page 1. Every load goes
 * through the view model, and its LiveData result comes back to onMaterialListLoaded. That method
 * replaces or appends rows, decides whether more pages remain and moves the page number forward.
 * For non-members with native ads available, an ad placeholder is added at index 5 of each loaded
 * batch.
 */
package app.material.home.category;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ad.admob.GpAdIds;
import com.ai.fly.login.LoginService;
import com.ai.fly.material.edit.MaterialEditService;
import com.ai.fly.material.home.R;
import com.ai.fly.material.home.bean.GetMaterialListRsp;
import com.ai.fly.material.home.category.MaterialCategoryListAdapter;
import com.bi.basesdk.pojo.MaterialItem;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dralavo.ad.GpAdService;
import com.dralavo.arch.repository.DataFrom;
import com.dralavo.widget.MultiStatusView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import app.ad.GpAdIdConfig;
import app.arch.result.FetchResult2;
import app.dialog.GridSpacingDecoration;
import app.jump.UrlJumper;

import app.util.DensityUtil2;

import java.util.Collections;
import java.util.List;

import tv.athena.core.axis.Axis;

/**
 * Description: 类目素材列表
 */
public class MaterialCategoryFragment extends Fragment {
    public SwipeRefreshLayout refreshLayout;
    public MultiStatusView statusView;
    public RecyclerView recyclerView;
    public MaterialCategoryListAdapter adapter;
    public String category;
    public String subCategory;
    /**
     * This is the next page to request. Refresh, retry and view creation reset it to 1, and it
     * moves forward only after a usable, non-empty response.
     */
    public int page = 1;
    public MaterialCategoryViewModel viewModel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.category_fragment, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.content_rv);
        GridSpacingDecoration decoration = new GridSpacingDecoration(DensityUtil2.dp2px(8.0F), 0);
        decoration.setIncludeEdge(true);
        decoration.setReverse(true);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        adapter = new MaterialCategoryListAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // Set as the adapter's empty view, it shows inside the list area whenever there are no
        // rows. Status 1 is set before each load, 0 after a usable or cached response, and 2 after
        // a network failure.
        statusView = (MultiStatusView) LayoutInflater.from(getContext()).inflate(R.layout.include_multi_status_view, null);
        statusView.setErrorText(R.string.app_load_material_info_failed);
        statusView.setEmptyText(R.string.app_empty_status);
        statusView.setStatus(1);
        adapter.setEmptyView(statusView);

        refreshLayout = view.findViewById(R.id.content_srl);

        // The arguments must exist, as newInstance provides. Without them, the reads below throw.
        Bundle args = getArguments();
        category = args.getString("category");
        subCategory = args.getString("sub_category");

        viewModel = ViewModelProviders.of(this).get(MaterialCategoryViewModel.class);
        // This must run after every view, the adapter and the view model are assigned, because
        // initListener dereferences all of them.
        initListener();

        page = 1;
        loadData();
    }

    private void refreshData() {
        page = 1;
        loadData();
    }

    private void loadMoreData() {
        // No reset here: page was already advanced by the last successful onMaterialListLoaded.
        loadData();
    }

    private void onItemClicked(BaseQuickAdapter adapter2, View view, int position) {
        MaterialItem info = adapter.getItem(position);
        // item type 2 is the ad placeholder and is not clickable
        if (info != null && info.getItemType() != 2) {
            // Ad items open their actionUrl and do nothing when it is empty. All other items start
            // the material editor.
            if (info.biCateType != null && info.biCateType.equals("ad")) {
                if (!TextUtils.isEmpty(info.actionUrl)) {
                    UrlJumper.jump(getContext(), info.actionUrl);
                }
            } else {
                Axis.Companion.getService(MaterialEditService.class).start(getContext(), info);
            }
        }
    }

    private void onStatusViewClicked(View view) {
        page = 1;
        loadData();
    }

    private void onMaterialListLoaded(FetchResult2<GetMaterialListRsp> rsp) {
        GetMaterialListRsp response = rsp.data;
        // A negative code or missing data counts as no usable response.
        if (response != null && response.data != null && response.code >= 0) {
            // The view model overwrites page with the requested page, so a page-1 request replaces
            // the list and later pages append.
            updateMaterialListUI(response.data.list, response.data.page == 1);
            // For example, page 2 of totalCount 5 with 10 items gives loadMoreComplete and next
            // page 3. Page 5, or an empty list, ends paging.
            if (response.data.page < response.data.totalCount
                    && response.data.list != null && !response.data.list.isEmpty()) {
                adapter.loadMoreComplete();
                page = response.data.page + 1;
            } else {
                adapter.loadMoreEnd();
            }
            statusView.setStatus(0);

        } else if (rsp.from == DataFrom.Cache) {
            adapter.loadMoreComplete();
            statusView.setStatus(0);

        } else {
            adapter.loadMoreFail();
            statusView.setStatus(2);
        }
        // The refresh spinner stops in every branch.
        refreshLayout.setRefreshing(false);
    }

    /**
     * These argument keys must match those read in onViewCreated.
     */
    public static MaterialCategoryFragment newInstance(String category, String subCategory) {
        Bundle args = new Bundle();
        args.putString("category", category);
        args.putString("sub_category", subCategory);
        MaterialCategoryFragment fragment = new MaterialCategoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public final MaterialItem createAdPlaceholderItem() {
        MaterialItem placeholder = new MaterialItem();
        placeholder.multiItemType = 2;
        return placeholder;
    }


    public final void initListener() {
        refreshLayout.setOnRefreshListener(() -> refreshData());
        adapter.setOnLoadMoreListener(() -> loadMoreData(), recyclerView);
        adapter.setOnItemClickListener((adapter, view, position) -> onItemClicked(adapter, view, position));
        statusView.setOnClickListener(view -> onStatusViewClicked(view));
        // Observing with the view lifecycle owner ties delivery to the fragment's view, not to the
        // fragment itself.
        viewModel.materialListLiveData.observe(getViewLifecycleOwner(), rsp -> onMaterialListLoaded(rsp));
    }

    public final void loadData() {
        statusView.setStatus(1);
        viewModel.loadMaterialList(page, category, subCategory);
    }

    public final void updateMaterialListUI(List<MaterialItem> list, boolean refresh) {
        if (list == null) {
            // The empty list has size 0, so neither insert below ever touches it.
            list = Collections.emptyList();
        }

        GpAdIds adIds = GpAdIdConfig.INSTANCE.getAdmobIds();
        GpAdService gpAdService = Axis.Companion.getService(GpAdService.class);
        boolean isNotMember = !Axis.Companion.getService(LoginService.class).isMember();
        // The placeholder is used only when all of these hold: the user is not a member, a flow ad
        // ID is configured, and native ads are available.
        boolean admobBannerAction = isNotMember && adIds != null
                && !TextUtils.isEmpty(adIds.getMaterialCategoryFlowAdId())
                && gpAdService != null && gpAdService.isGpNativeAdsAvailable();

        // the ad placeholder goes in at position 5
        if (admobBannerAction) {
            // A batch of 5 gets the placeholder appended as its sixth item. Larger batches get it
            // inserted at index 5, for example making 10 items into 11. Shorter batches get none.
            // The response list itself is changed.
            if (list.size() == 5) {
                list.add(createAdPlaceholderItem());
            } else if (list.size() > 5) {
                list.add(5, createAdPlaceholderItem());
            }
        }
        if (refresh) {
            adapter.setNewData(list);
        } else {
            adapter.addData(list);
        }
    }
}

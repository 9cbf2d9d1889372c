/*
 * Shows a filter picker for the video editor and keeps the filter engine, an activity-scoped view
 * model and the saved draft in step. onViewCreated finds the VideoFilterLayout first, so that
 * onActivityCreated can build the FilterManager around it. Only after that are the view model's
 * observers attached, since both of them call into filterManager. Intensity is a whole-number
 * percentage in the view model and a 0–1 fraction in FilterManager, and refreshViewModelState
 * copies the manager's state back into the view model. On start, the draft's private edit data,
 * when present, restores the last filter and its intensity.
 */
package com.bi.minivideo.main.camera.edit;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.VideoRecordConstants;
import com.bi.minivideo.main.camera.edit.model.LocalEffectItem;
import com.bi.minivideo.main.camera.filter.VideoFilterLayout;
import com.bi.minivideo.main.camera.record.beauty.viewmodel.BottomBeautyMainViewModel;
import com.bi.minivideo.opt.EditPrivate;
import com.yy.mobile.util.log.MLog;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import app.video.decode.IdGenerator;
import app.video.effect.ui.base.EditActivityFragment;
import app.base.main.module.camera.filter.FilterManager;
import edit.draft.EditDraftController;
import app.video.main.draft.DraftDirectory;

public class VideoFilterFragment extends EditActivityFragment implements VideoFilterLayout.StatisticHelperListener {

    private static final String TAG = "VideoFilterFragment";

    /**
     * Assigned in onViewCreated; FilterManager is built around it, so it must be set before
     * onActivityCreated runs.
     */
    public VideoFilterLayout filterLayout;

    public Handler handler = new Handler();

    public FilterManager filterManager;

    /**
     * Hides the filter panel when posted to handler; onDestroy removes it so it cannot fire after
     * the fragment is gone.
     */
    public Runnable hideLayoutTask = new Runnable() {
        @Override
        public void run() {
            filterLayout.setVisible(false);
        }
    };
    public BottomBeautyMainViewModel viewModel;

    public VideoFilterLayout getFilterLayout() {
        return filterLayout;
    }

    /**
     * The view model is taken from the activity, so it is shared with the activity's other
     * fragments; without an activity it stays null and no observers are added. Observers follow
     * this fragment's lifecycle and dereference filterManager, so this must run after
     * filterManager is created.
     */
    public final void observeViewModel() {
        if (getActivity() != null) {
            viewModel = ViewModelProviders.of(getActivity()).get(BottomBeautyMainViewModel.class);
        }
        if (viewModel != null) {
            viewModel.getFilterIntensity().observe(this, new Observer<Integer>() {
                @Override
                public void onChanged(@Nullable Integer integer) {
                    // Null values are skipped; the view model holds a percentage, so 75 reaches
                    // FilterManager as 0.75f.
                    if (integer != null) {
                        //滤镜强度调节
                        filterManager.setIntensity(integer / 100f);
                    }
                }
            });
            viewModel.getSelectedLocalEffectItem().observe(this, new Observer<LocalEffectItem>() {
                @Override
                public void onChanged(@Nullable LocalEffectItem localEffectItem) {
                    if (localEffectItem != null) {
                        filterManager.setFilter(localEffectItem);
                    }
                }
            });
        }
    }

    /**
     * Pushes the manager's current filter and intensity into the view model. The intensity becomes
     * a truncated percentage and is written only when it differs or is unset: with 0.5f in the
     * manager and 70 in the view model it writes 50, which the intensity observer turns back into
     * setIntensity(0.5f).
     */
    public void refreshViewModelState() {
        if (viewModel != null) {
            viewModel.selectLocalEffectItem(filterManager.getCurrentFilter2());
            //防止出现强度值不一致情况
            if (viewModel.getFilterIntensity().getValue() == null
                    || (int)(filterManager.getIntensity() * 100) != viewModel.getFilterIntensity().getValue()) {
                viewModel.getFilterIntensity().setValue((int)(filterManager.getIntensity() * 100));
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Updates the current draft's status through the draft store; a missing store is only
        // logged and setup continues.
        EditDraftController draftController = getEditDraftController();
        long draftId = draftController.getCurDraftId();
        DraftDirectory dao = draftController.getDraftDao();
        if (dao != null) {
            dao.updateDraftStatus(draftId, 1);
        } else {
            MLog.error(TAG, "onActivityCreated null == draftModel");
        }

        // Must come before observeViewModel, whose callbacks use filterManager.
        filterManager = new FilterManager(filterLayout, this);
        observeViewModel();

        EditPrivate editPrivate = draftController.getEditPrivate();
        if (editPrivate != null) {

            // A draft without an effect name falls back to the sample tag, and that name is
            // written back into the draft data.
            if (TextUtils.isEmpty(editPrivate.effectName)) {
                editPrivate.effectName = VideoRecordConstants.sampleTag;
            }

            // Only a draft whose filter id differs from the generator's default index is restored.
            if (editPrivate.mEditFilterId != IdGenerator.defaultIndex) {
                filterManager.setFilterId(editPrivate.mEditFilterId);
                filterManager.setFilterIntensity(editPrivate.filterIntensity);

                MLog.error(TAG, "recover filter %s", editPrivate.mEditFilterId);

                // If the stored name resolves to a known filter, its effect file is applied at
                // full weight and the item shown as selected; otherwise the name is handed to
                // FilterManager as pending.
                LocalEffectItem lastFilter = filterManager.findFilterByName(editPrivate.effectName);
                if (lastFilter != null) {
                    filterManager.applyFilter(lastFilter.effectPath, null, 1.0f, false);
                    filterManager.markSelected(lastFilter);
                    filterManager.setFilterNames(editPrivate.effectName, "");
                } else {
                    filterManager.setPendingFilterName(editPrivate.effectName);
                }
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_edit_filter_selector, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The hide task is dropped before the manager is released, and the field is nulled so a
        // second destroy skips release.
        if (handler != null) {
            handler.removeCallbacks(hideLayoutTask);
        }
        if (filterManager != null) {
            filterManager.release();
            filterManager = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        filterLayout = view.findViewById(R.id.filter_container);
        filterLayout.setStatisticHelperListener(this);
    }

    @Override
    public void onStatistic() {
    }
}

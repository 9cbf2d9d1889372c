/*
 * Manages the recording screen's video filter and beauty panel. setRootView builds a
 * RecordFilterPresenter over the filter layout, registers it with the controller as the effect
 * controller, and restores a saved filter from FilterSettingsStore. onCreate then applies the
 * filter named in the record model and briefly shows its label. Filters are looked up by name, and
 * when no item matches yet, the presenter keeps the name as pending instead. The beauty panel is
 * bound to an activity-scoped view model whose int percent values are kept in step with the
 * controller's float levels in both directions.
 */
package app.component.manager.filter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;

import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.edit.model.LocalEffectItem;
import com.bi.minivideo.main.camera.filter.VideoFilterLayout;
import com.bi.minivideo.main.camera.record.beauty.BottomBeautyMainFragment;
import com.bi.minivideo.main.camera.record.beauty.viewmodel.BottomBeautyMainViewModel;
import com.bi.minivideo.main.camera.record.component.recordprocess.RecordProcessComponent;
import com.bi.minivideo.main.expression.IExpressionCore;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.log.MLog;

import androidx.lifecycle.ViewModelProviders;

import app.camera.filter.presenter.RecordFilterPresenter;
import app.component.manager.RecordComponent;
import app.component.manager.local.LocalVideoComponent;
import app.component.manager.material.MaterialEntryComponent;
import app.component.manager.material.MaterialMvEntryComponent;
import app.filter.settings.FilterSettingsStore;

import io.reactivex.Single;

import java.util.concurrent.TimeUnit;

import tv.athena.klog.api.KLog;

import tv.athena.core.axis.Axis;

public class FilterComponent extends RecordComponent {
    /**
     * Created in setRootView, then released and set to null in onDestroy, so it is null before the
     * view is attached and after destruction.
     */
    public RecordFilterPresenter filterController;
    public VideoFilterLayout filterLayout;
    public BottomBeautyMainFragment beautyFragment;
    /**
     * Obtained the first time the panel is shown while an activity is set; once it is non-null,
     * showBeautyFragment does not attach the observers again.
     */
    public BottomBeautyMainViewModel beautyViewModel;

    @Override
    public String getKey() {
        // The same string is used as the log tag in recoverSpecificFilter.
        return "RecordFilterComponent";
    }

    @Override
    public void onCreate() {
        restoreFilterByConfig();
        // Without a presenter there is no filter to show a label for.
        if (filterController == null) {
            return;
        }
        // Shows the model's filter name at the presenter's current index for two seconds; this
        // runs even when mFilterName is empty and restoreFilterByConfig did nothing.
        showFilterLabel(recordModel.mFilterName, filterController.getFilterIndex());
    }

    @Override
    public void setRootView(View view) {
        super.setRootView(view);
        filterLayout = (VideoFilterLayout) view.findViewById(R.id.video_filter_container);
        // The presenter must exist before recoverDefaultFilter runs below, because that method
        // calls into it.
        filterController = new RecordFilterPresenter(filterLayout, recordModel, controller);
        // Registering it lets other code reach it through controller.getEffectController(), as
        // syncBeautyValues does.
        controller.setEffectController(filterController);
        recoverDefaultFilter();
    }

    /**
     * Prefers the edit filter name over the record filter name, and treats a name equal to the
     * fillter_front string as no choice. Example: edit name empty and record name "X" leads to
     * recoverSpecificFilter("X"); if both are empty or equal to the front name, nothing changes.
     */
    public final void recoverDefaultFilter() {
        FilterSettingsStore.FilterSettings settings = FilterSettingsStore.INSTANCE.loadSettings();

        String frontFilterName =
                BasicConfig.getInstance().getAppContext().getString(R.string.fillter_front);
        if (!TextUtils.isEmpty(settings.getEditFilterName())
                && !settings.getEditFilterName().equals(frontFilterName)) {
            recoverSpecificFilter(settings.getEditFilterName());
        } else if (!TextUtils.isEmpty(settings.getRecordFilterName())
                && !settings.getRecordFilterName().equals(frontFilterName)) {
            recoverSpecificFilter(settings.getRecordFilterName());
        }
    }

    /**
     * Null or empty names do nothing. A found item is applied and its own info.name becomes the
     * label text, not the argument; an unknown name is kept as pending so it is not lost.
     */
    public final void recoverSpecificFilter(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }

        KLog.i("RecordFilterComponent", "recoverSpecificFilterByName, name = %s", name);
        LocalEffectItem effectItem = filterController.findFilterByName(name);
        if (effectItem != null) {
            filterController.setFilter(effectItem);
            filterController.setFilterNames(effectItem.info.name, "");
        } else {
            filterController.setPendingFilterName(name);
        }
    }

    /**
     * Does the same lookup as recoverSpecificFilter but is driven by recordModel.mFilterName, and
     * it uses the model's name for the label.
     */
    public void restoreFilterByConfig() {
        if (TextUtils.isEmpty(recordModel.mFilterName)) {
            return;
        }
        if (filterController == null) {
            return;
        }
        LocalEffectItem effectItem = filterController.findFilterByName(recordModel.mFilterName);
        if (effectItem != null) {
            filterController.setFilter(effectItem);
            filterController.setFilterNames(recordModel.mFilterName, "");

        } else {
            filterController.setPendingFilterName(recordModel.mFilterName);
        }
    }

    @Override
    public void onDestroy() {
        // The presenter is released before the reference is cleared; the later null checks then
        // skip work on a destroyed component.
        super.onDestroy();
        if (filterController != null) {
            filterController.release();
            filterController = null;
        }
    }


    /**
     * Differs from restoreFilterByConfig only in calling applyFilterItem instead of setFilter;
     * both fall back to a pending name when the lookup fails.
     */
    public void restoreFilterRecorded() {
        if (TextUtils.isEmpty(recordModel.mFilterName)) {
            return;
        }
        if (filterController == null) {
            return;
        }
        LocalEffectItem effectItem = filterController.findFilterByName(recordModel.mFilterName);
        if (effectItem != null) {
            filterController.applyFilterItem(effectItem);
            filterController.setFilterNames(recordModel.mFilterName, "");
        } else {
            filterController.setPendingFilterName(recordModel.mFilterName);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        IExpressionCore yyExpressionApi = Axis.Companion.getService(IExpressionCore.class);
        // The filter stays on while a music expression is in use; otherwise it is disabled with an
        // empty completion callback.
        if (!yyExpressionApi.isUsingMusicExpression())
            filterController.disableFilter(() -> {
            });
    }

    @Override
    public void onRecordStart() {
        super.onRecordStart();
        IExpressionCore yyExpressionApi = Axis.Companion.getService(IExpressionCore.class);
        // Uses the same music-expression condition as onStop, so disabling on stop and enabling on
        // record start stay paired.
        if (!yyExpressionApi.isUsingMusicExpression())
            filterController.enableFilter();
    }

    @Override
    public void onError2() {
        super.onError2();
        if (filterController != null) {
            filterController.onFilterShow();
        }
    }

    public void reapplyFilter() {
        if (filterController != null) {
            filterController.reapplyCurrentFilter();
        }
    }

    /**
     * Enables or disables the video filter.
     *
     * @param enableFilter  true to enable filter, false to disable filter.
     * @param enableFilterC callback passed on to the filter layout.
     */
    public void setFilterEnabled(boolean enableFilter, final VideoFilterLayout.EnableFilterCallback enableFilterC) {
        // Before setRootView there is no layout, so the call is skipped and the callback is never
        // passed on.
        if (filterLayout != null) {
            filterLayout.setEnableFilter(enableFilter, enableFilterC);
        }
    }

    public void setFilterPosition(int position) {
        if (filterLayout != null) {
            filterLayout.setPosition(position);
        }
    }

    /**
     * Changes the active filter without updating the label names, unlike recoverSpecificFilter.
     */
    public void applyEffect(LocalEffectItem localEffectItem) {
        if (filterController != null) {
            filterController.setFilter(localEffectItem);
        }
    }

    public boolean isBeautyShowing() {
        if (beautyFragment != null) {
            // Calls hideFragment, so checking this also hides the beauty panel; the result is
            // whatever hideFragment reports.
            return beautyFragment.hideFragment(activity.getSupportFragmentManager());
        }
        return false;
    }

    /**
     * Creates the fragment once and reuses it. Observers are attached only on the first call made
     * while an activity is set. The view model then receives the controller's current values
     * before the panel is shown, so the sliders open at the live levels. A successful show hides
     * the other record-screen entries through applyRecordConfig.
     */
    public Boolean showBeautyFragment() {
        if (beautyFragment == null) {
            beautyFragment = new BottomBeautyMainFragment();
        }
        if (beautyViewModel == null && this.activity != null) {
            observeBeautyValues();
        }
        syncBeautyValues();
        boolean isShow = beautyFragment.showFragment(activity.getSupportFragmentManager(), R.id.beauty_fragment);
        if (isShow) {
            applyRecordConfig();
        }
        return isShow;
    }

    /**
     * Each controller level is multiplied by 100 and truncated to an int percent; for example,
     * 0.456f becomes 45.6 and then 45. A LiveData value is written only when it is empty or
     * different, which avoids firing observers that would write the same level back into the
     * controller.
     */
    public final void syncBeautyValues() {
        if (beautyViewModel != null) {
            if (beautyViewModel.getBeautyIntensity().getValue() == null || ((int) (controller.getBeautyIntensity() * 100)) != beautyViewModel.getBeautyIntensity().getValue()) {
                beautyViewModel.getBeautyIntensity().setValue((int) (controller.getBeautyIntensity() * 100));
            }
            if (beautyViewModel.getThinFaceIntensity().getValue() == null || ((int) (controller.getThinFace() * 100)) != beautyViewModel.getThinFaceIntensity().getValue()) {
                beautyViewModel.getThinFaceIntensity().setValue((int) (controller.getThinFace() * 100));
            }
            if (beautyViewModel.getBigEyeIntensity().getValue() == null || ((int) (controller.getBigEye() * 100)) != beautyViewModel.getBigEyeIntensity().getValue()) {
                beautyViewModel.getBigEyeIntensity().setValue((int) (controller.getBigEye() * 100));
            }
            // The filter slider mirrors getEffectLevel, while its observer writes back through
            // setBeautyLevel.
            if (beautyViewModel.getFilterIntensity().getValue() == null || (int) (controller.getEffectLevel() * 100) != beautyViewModel.getFilterIntensity().getValue()) {
                beautyViewModel.getFilterIntensity().setValue((int) (controller.getEffectLevel() * 100));
            }
            // Marks the filter currently held by the registered effect controller as selected in
            // the panel.
            beautyViewModel.selectLocalEffectItem(controller.getEffectController().getCurrentFilter2());
        }
    }

    /**
     * Scopes the view model to the activity and observes each slider with the activity's
     * lifecycle. Each int percent is divided by 100 to give the controller a float, so 60 becomes
     * 0.6f; null values are ignored. Must run only once per component, which the null check in
     * showBeautyFragment ensures.
     */
    public final void observeBeautyValues() {

        beautyViewModel = ViewModelProviders.of(activity).get(BottomBeautyMainViewModel.class);
        // Panel selections go through applyEffectItem, which ignores null.
        beautyViewModel.getSelectedLocalEffectItem().observe(activity, selectedLocalEffectItem -> {
            applyEffectItem(selectedLocalEffectItem);
        });
        beautyViewModel.getBeautyIntensity().observe(activity, intensity -> {
            if (intensity != null) {
                controller.setBeautyIntensity((float) intensity / 100.f);
            }
        });

        beautyViewModel.getThinFaceIntensity().observe(activity, thinFaceIntensity -> {
            if (thinFaceIntensity != null) {
                controller.setThinFaceIntensity((float) thinFaceIntensity / 100.f);
            }
        });


        beautyViewModel.getBigEyeIntensity().observe(activity, bigEyeIntensity -> {
            if (bigEyeIntensity != null) {
                controller.setBigEyeIntensity((float) bigEyeIntensity / 100.f);
            }
        });


        beautyViewModel.getFilterIntensity().observe(activity, filterIntensity -> {
            if (filterIntensity != null) {
                if (controller != null) {
                    controller.setBeautyLevel((float) filterIntensity / 100.f);
                }
            }
        });
    }

    private void applyEffectItem(LocalEffectItem selectedLocalEffectItem) {
        if (selectedLocalEffectItem != null) {
            applyEffect(selectedLocalEffectItem);
        }
    }

    /**
     * 显示滤镜控件
     */
    @SuppressLint("CheckResult")
    public void showFilterLabel(String text, int pos) {
        // Shows the text at the given position; the layout must already exist, because there is no
        // null check here.
        filterLayout.setVisible(true);
        filterLayout.setText(text);
        filterLayout.setPosition(pos);

        // A one-shot timer hides the label after two seconds on the main thread; the subscription
        // is not kept, and timer errors are only logged.
        Single.timer(2000L, TimeUnit.MILLISECONDS).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(aLong -> {
            hideLabel(aLong);
        }, throwable -> {
            MLog.error(getKey(), throwable);
        });

    }

    /**
     * Runs on the main thread when the timer fires, so it can touch the view directly.
     */
    @SuppressLint("CheckResult")
    private void hideLabel(Long aLong) throws Exception {

        filterLayout.setVisible(false);

    }


    /**
     * Delegates to isBeautyShowing, so it also hides the beauty panel.
     */
    public boolean isFilterShowing() {
        return isBeautyShowing();
    }

    /**
     * Runs after the beauty panel appears. It passes the model's music path to the expression
     * service, then hides the record UI, the local video entry, the material entry, and the MV
     * entry with its guide. Each sibling that is not registered is skipped.
     */
    public final void applyRecordConfig() {
        IExpressionCore yyExpressionApi = Axis.Companion.getService(IExpressionCore.class);
        if (yyExpressionApi != null) {
            yyExpressionApi.setCurrentMusicPath(recordModel.mMusicPath);
        }
        RecordProcessComponent component = getRecordProcessComponent();
        if (component != null) {
            component.hideRecordUi();
        }

        LocalVideoComponent localVideo = getLocalVideoComponent();
        if (localVideo != null) {
            localVideo.hideEntry();
        }

        MaterialEntryComponent materialEntry = getMaterialEntryComponent();
        if (materialEntry != null) {
            materialEntry.hideEntry();
        }

        MaterialMvEntryComponent materialMv = getMvEntryComponent();
        if (materialMv != null) {
            materialMv.hideEntry();
            materialMv.hideGuide();
        }

    }

    public final LocalVideoComponent getLocalVideoComponent() {
        // Fetches a sibling by its registered key and returns it only if it has the expected type;
        // otherwise it returns null.
        RecordComponent component = manager.findComponent("LocalVideoComponent");
        if (component != null && component instanceof LocalVideoComponent) {
            return (LocalVideoComponent) component;
        }
        return null;
    }

    public final RecordProcessComponent getRecordProcessComponent() {
        RecordComponent component = manager.findComponent("RecordProcessComponent");
        if (component != null && component instanceof RecordProcessComponent) {
            return (RecordProcessComponent) component;
        }
        return null;
    }

    public final MaterialEntryComponent getMaterialEntryComponent() {
        RecordComponent result = manager.findComponent("MaterialEntryComponent");
        if (result != null && result instanceof MaterialEntryComponent) {
            return (MaterialEntryComponent) result;
        } else {
            return null;
        }
    }

    public final MaterialMvEntryComponent getMvEntryComponent() {
        // The lookup key is NewMaterialMvEntryComponent, which is not the same as the class name.
        RecordComponent result = manager.findComponent("NewMaterialMvEntryComponent");
        if (result != null && result instanceof MaterialMvEntryComponent) {
            return (MaterialMvEntryComponent) result;
        } else {
            return null;
        }
    }

}

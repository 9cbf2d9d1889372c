/*
 * Manages the record screen's beauty settings panel as a RecordComponent. openBeautyPanel creates
 * the RecordSettingFragment on demand, binds a shared RecordSettingViewModel once and shows the
 * fragment in the beauty_fragment container. If that succeeds, it calls hide methods on sibling
 * components found by key in manager. This component and the view model share recordModel in both
 * directions: bindViewModel pushes the current model in, and later changes flow back through an
 * observer. A resetRequest emission calls showBeautyPanel, which asks the fragment to hide itself.
 */
package app.core.main.camera.record.component.setting;

import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.record.component.recordprocess.RecordProcessComponent;
import com.bi.minivideo.main.camera.record.model.RecordModel;
import com.bi.minivideo.main.expression.IExpressionCore;

import androidx.lifecycle.ViewModelProviders;

import app.component.manager.RecordComponent;
import app.component.manager.local.LocalVideoComponent;
import app.component.manager.material.MaterialEntryComponent;
import app.component.manager.material.MaterialMvEntryComponent;

import tv.athena.core.axis.Axis;

/**
 * 录制页美颜设置面板组件
 */
public class RecordNewSettingComponent extends RecordComponent {

    public RecordSettingViewModel viewModel;

    public RecordSettingFragment beautyFragment;

    @Override
    public String getKey() {
        return "RecordNewSettingComponent";
    }


    public boolean showPanel() {
        return showBeautyPanel();
    }

    /**
     * Returns the fragment's hide result, or false when no fragment was ever created; showPanel
     * returns the same value.
     */
    public boolean showBeautyPanel() {
        if (beautyFragment != null) {
            return beautyFragment.hideSettingFragment(activity.getSupportFragmentManager());
        }
        return false;
    }

    /**
     * Called by the view-model observer, so a model set through the shared view model replaces
     * this component's inherited recordModel.
     */
    private void onRecordModelChanged(RecordModel recordModel) {
        this.recordModel = recordModel;
    }

    private void onBeautyFlagChanged(Boolean aBoolean) {
        showBeautyPanel();
    }

    /**
     * Each of the four lookups finds a sibling component by its string key and returns null when
     * it is absent or of another type. The MV entry is looked up under
     * NewMaterialMvEntryComponent, not under its class name.
     */
    public final LocalVideoComponent getLocalVideoComponent() {
        RecordComponent component = manager.findComponent("LocalVideoComponent");
        if (component != null && component instanceof LocalVideoComponent) {
            return (LocalVideoComponent) component;
        }
        return null;
    }

    public final MaterialEntryComponent getMaterialEntryComponent() {
        RecordComponent component = manager.findComponent("MaterialEntryComponent");
        if (component != null && component instanceof MaterialEntryComponent) {
            return (MaterialEntryComponent) component;
        }
        return null;
    }

    public final MaterialMvEntryComponent getMvEntryComponent() {
        RecordComponent component = manager.findComponent("NewMaterialMvEntryComponent");
        if (component != null && component instanceof MaterialMvEntryComponent) {
            return (MaterialMvEntryComponent) component;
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

    public boolean openBeautyPanel() {
        if (beautyFragment == null) {
            beautyFragment = new RecordSettingFragment();
        }
        // The view model is bound at most once per component: the first time the panel opens with
        // an activity present.
        if (viewModel == null && activity != null) {
            bindViewModel();
        }
        boolean result = beautyFragment.showInContainer(activity.getSupportFragmentManager(), R.id.beauty_fragment);
        if (result) {
            applyComponents();
        }
        return result;
    }

    public final void bindViewModel() {
        // Scoped to the activity, so every caller asking this activity for RecordSettingViewModel
        // gets this same instance.
        viewModel = ViewModelProviders.of(activity).get(RecordSettingViewModel.class);
        // The model is pushed in before observing. Once the activity is started, LiveData delivers
        // that latest value to the new observer, which stores the same model back.
        viewModel.recordModel.setValue(recordModel);
        viewModel.recordModel.observe(activity, this::onRecordModelChanged);
        viewModel.resetRequest.observe(activity, this::onBeautyFlagChanged);
    }

    public final void applyComponents() {
        IExpressionCore expressionCore = Axis.Companion.getService(IExpressionCore.class);
        if (expressionCore != null) {
            // recordModel must be non-null here whenever the expression service is present.
            expressionCore.setCurrentMusicPath(recordModel.mMusicPath);
        }
        // Each sibling is optional: any one that is not registered is skipped without affecting
        // the others.
        RecordProcessComponent processComponent = getRecordProcessComponent();
        if (processComponent != null) {
            processComponent.hideRecordUi();
        }
        LocalVideoComponent localVideoComponent = getLocalVideoComponent();
        if (localVideoComponent != null) {
            localVideoComponent.hideEntry();
        }
        MaterialEntryComponent materialEntryComponent = getMaterialEntryComponent();
        if (materialEntryComponent != null) {
            materialEntryComponent.hideEntry();
        }
        MaterialMvEntryComponent mvEntryComponent = getMvEntryComponent();
        if (mvEntryComponent != null) {
            mvEntryComponent.hideEntry();
            mvEntryComponent.hideTips();
        }
    }
}

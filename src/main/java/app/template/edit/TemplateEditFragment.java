/*
 * Hosts the template editor screen: once the required model resources have loaded, it places a
 * preview child fragment and a layer-adjust child fragment and wires both to a VelreNixViewModel
 * scoped to the activity. User actions in the adjust fragment, results from the media and text
 * pickers, and effect choices mostly end in viewModel.addEffect. The fragment observes the view
 * model's LiveData streams to push each resulting EffectContext to both children, restore saved
 * effects, play music and drive export. Export runs through the preview fragment on a worker
 * thread. A main-thread ticker fills progress up to 10 until the exporter reports more, and the
 * result either opens a result activity or shows a failure toast.
 */
package app.template.edit;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.base.ui2.BaseFragment2;
import app.common.util.thread.ThreadUtils;
import app.util.permission.ToastUtil;
import app.stats.StatsReporter;
import app.log.Logger2;
import app.velrenix.TemplateSession;
import app.video.export.ExportObserver;
import app.template.maker.VelreNixViewModel;
import app.template.effect.TmEditAdjustFragment;
import edit.preview.TmEditPreviewFragment;
import app.velrenix.ui.LoadingDialog2;
import app.venus.VenusCallback;
import app.picker.ui.ResourcePickerFactory;

import com.ai.fly.ixrino.PhpStatisticsService;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dralavo.velrenix.R;
import com.dralavo.velrenix.bean.EffectConfig;
import com.dralavo.velrenix.bean.EffectContext;
import com.dralavo.velrenix.bean.EffectItem;
import com.dralavo.velrenix.bean.EffectTransformInfo;
import com.dralavo.velrenix.bean.EffectWrapper;
import com.dralavo.velrenix.export.ExportVideoException;
import com.dralavo.velrenix.post.CustomTmpResultActivity;
import com.dralavo.velrenix.post.bean.CustomTmpPostParam;
import com.dralavo.velrenix.ui.editpanel.TmTextInputActivity;
import com.dralavo.venus.VenusResourceService;
import com.yy.bi.videoeditor.mediapicker.IMediaPicker;
import com.yy.bi.videoeditor.mediapicker.MusicBean;
import com.yy.bi.videoeditor.mediapicker.UriResource;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bimodule.resourceselector.resource.ResourceConfig;
import com.yy.bimodule.resourceselector.resource.filter.FileTypeSelectableFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProviders;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import tv.athena.core.axis.Axis;

public class TemplateEditFragment extends BaseFragment2 {
    /**
     * Model types that must load before editing starts. onViewCreated rebuilds it, and the model
     * callback reads it to decide when loading is complete; because it is static, every instance
     * shares it.
     */
    public static String[] modelTypes = new String[0];
    /**
     * Obtained from the host activity rather than this fragment, so the same instance survives a
     * view recreation.
     */
    public VelreNixViewModel viewModel;
    public TmEditPreviewFragment previewFragment;
    public TmEditAdjustFragment adjustFragment;
    public TextView nextStepText;
    public VenusCallback modelListener;
    /**
     * Both flags start true, so onEffectSelected skips its user-selection handling until
     * restoreEffects and applyEffect have each run once and cleared them; applyEffect raises
     * updatingEffect again around every add.
     */
    public boolean batchRestoring = true;
    public boolean updatingEffect = true;
    public LoadingDialog2 loadingDialog;
    /**
     * Effect id of the layer waiting for a replacement file picked through request code 772, or -1
     * when none; replaceEffectInput ignores picker results while it is negative.
     */
    public int pendingEffectIndex = -1;
    public boolean hasEffectSelected = false;
    /**
     * Layer whose text is being edited through request code 773; onActivityResult clears it after
     * the result arrives.
     */
    public EffectContext textEditContext;
    /**
     * Text returned from the 774 input screen, held until selectEffectItem uses it for
     * pendingEffectItem and resets it to null.
     */
    public String pendingInputText = null;
    public EffectItem pendingEffectItem = null;
    /**
     * Wall-clock milliseconds when export began; onSuccess reports the elapsed whole seconds.
     */
    public long exportStartTime;
    /**
     * Context of the layer currently selected in the adjust fragment, or null; toggleAutoCut acts
     * only on this layer.
     */
    public EffectContext selectedContext;

    /**
     * Enables the next-step button only while at least one effect exists. It is posted through
     * scheduleNextButtonUpdate, so a burst of adds and removals collapses into one check.
     */
    public Runnable updateNextButtonTask = () -> {
        nextStepText.setEnabled(viewModel.getEffectCount() > 0);
    };
    // Advances the export progress by one step at a time up to 10 until the exporter reports more
    public Runnable progressTickTask = () -> {
        if (loadingDialog == null) {
            return;
        }
        // Progress is read back from the dialog, which the intLiveData observer updates, so once
        // onPercent pushes a value above 10 the check below ends the chain. Example: from 0 with
        // getReplaceCount() below 2, ten ticks at 500 ms reach 10 after about five seconds; with 2
        // or more, the 800 ms delay makes it about eight.
        int progress = loadingDialog.getProgress();
        if (progress >= 10) {
            return;
        }
        progress++;
        viewModel.intLiveData.setValue(progress);

        // Removes any queued copy before reposting, so only one tick chain runs even if
        // startProgressTicker was called in between.
        ThreadUtils.getMainHandler().removeCallbacks(this.progressTickTask);
        long delay = viewModel.getReplaceCount() >= 2 ? 800 : 500;
        ThreadUtils.getMainHandler().postDelayed(this.progressTickTask, delay);
    };

    /**
     * These static helpers read or write the fragment's fields or forward to its methods; the
     * model callback inside checkAndLoadModels calls several of them.
     */
    public static String[] getModelTypes() {
        return modelTypes;
    }

    public static void detachModelListener(TemplateEditFragment fragment) {
        fragment.unregisterModelListener();
    }

    public static boolean isInputAllowed(TemplateEditFragment fragment, int type) {
        return fragment.checkInputLimit(type);
    }

    /**
     * Returns the value it stores, like an assignment expression.
     */
    public static int setPendingEffectIndex(TemplateEditFragment fragment, int index) {
        fragment.pendingEffectIndex = index;
        return index;
    }

    public static boolean isBatchRestoring(TemplateEditFragment fragment) {
        return fragment.batchRestoring;
    }

    public static boolean isUpdatingEffect(TemplateEditFragment fragment) {
        return fragment.updatingEffect;
    }

    public static TemplateEditFragment newInstance() {
        return new TemplateEditFragment();
    }

    public static boolean hasEffectSelectedOf(TemplateEditFragment fragment) {
        return fragment.hasEffectSelected;
    }

    public static boolean setHasEffectSelected(TemplateEditFragment fragment, boolean value) {
        fragment.hasEffectSelected = value;
        return value;
    }

    public static EffectContext setSelectedContext(TemplateEditFragment fragment, EffectContext context) {
        fragment.selectedContext = context;
        return context;
    }

    public static void applyAutoCutState(TemplateEditFragment fragment, EffectContext context) {
        fragment.updateAutoCutState(context);
    }

    public static long getExportStartTime(TemplateEditFragment fragment) {
        return fragment.exportStartTime;
    }

    public static void stopProgressTickerOf(TemplateEditFragment fragment) {
        fragment.stopProgressTicker();
    }

    public static void bindViewsOf(TemplateEditFragment fragment, View view, Bundle state) {
        fragment.bindViews(view, state);
    }

    public static VenusCallback getModelListener(TemplateEditFragment fragment) {
        return fragment.modelListener;
    }

    public static VelreNixViewModel getViewModel(TemplateEditFragment fragment) {
        return fragment.viewModel;
    }

    public static TextView getNextStepText(TemplateEditFragment fragment) {
        return fragment.nextStepText;
    }

    public static LoadingDialog2 getLoadingDialog(TemplateEditFragment fragment) {
        return fragment.loadingDialog;
    }

    public static Runnable getUpdateProgressTask(TemplateEditFragment fragment) {
        return fragment.progressTickTask;
    }

    public static EffectContext setTextEditContext(TemplateEditFragment fragment, EffectContext context) {
        fragment.textEditContext = context;
        return context;
    }

    public static TmEditPreviewFragment getPreviewFragment(TemplateEditFragment fragment) {
        return fragment.previewFragment;
    }

    /**
     * Cancelling the model-loading progress dialog leaves the screen.
     */
    private void onRetryCancel(DialogInterface dialog) {
        finishActivitySafely();
    }

    private void onBackClick(View view) {
        finishActivitySafely();
    }

    private void onNextClick(View view) {
        startExport();
    }

    /**
     * Stops the filler ticker before asking the preview to cancel, so no further ticks write
     * progress. loadingDialog itself is not cleared here; only handleExportResult sets it to null.
     */
    private void onCancelExport(View view) {
        if (loadingDialog == null) {
            return;
        }
        loadingDialog.dismiss();

        stopProgressTicker();
        previewFragment.cancelExport();
    }

    /**
     * Handles the auto-cut toggle event. It does nothing when no layer is selected or the cutout
     * status is 0. It refuses every input type except 1 with a toast, and type 2 gets its own
     * message. The selected layer is passed to checkEffectContext, the same call used when a layer
     * is deleted, and a copy of its config carrying the new status is added again.
     */
    public final void toggleAutoCut(Boolean eventVar) {
        if (this.selectedContext == null || this.selectedContext.wrapper == null || this.selectedContext.config == null || this.selectedContext.config.cutoutStatus == 0) {
            return;
        }

        if (this.selectedContext.config.inputType == 2) {
            ToastUtil.show(getString(R.string.tmp_auto_cut_can_not_use_for_video));
            return;
        }

        if (this.selectedContext.config.inputType != 1) {
            ToastUtil.show(getString(R.string.tmp_auto_cut_can_not_use_for_sticker));
            return;
        }

        // Status 1 becomes 2 and the toggle is shown off; any other non-zero status becomes 1 and
        // the toggle is shown on. This matches updateAutoCutState, where only status 1 counts as
        // on.
        if (this.selectedContext.config.cutoutStatus == 1) {
            this.selectedContext.config.cutoutStatus = 2;
            viewModel.toggleLiveData.setValue(false);
            StatsReporter.getInstance().onEventWithLabel("TemplateEditAutoCutClick", "开");
        } else {
            this.selectedContext.config.cutoutStatus = 1;
            viewModel.toggleLiveData.setValue(true);
            StatsReporter.getInstance().onEventWithLabel("TemplateEditAutoCutClick", "关");
        }
        viewModel.checkEffectContext(this.selectedContext.wrapper.getEffectId());
        EffectConfig config = new EffectConfig.Builder(this.selectedContext.config).build();
        this.viewModel.addEffect(config);
    }

    /**
     * Does nothing when the service or the callback is missing.
     */
    public final void unregisterModelListener() {
        VenusResourceService venusService = Axis.Companion.getService(VenusResourceService.class);
        if (venusService == null || modelListener == null) {
            return;
        }
        venusService.unRegister(modelListener);
    }

    /**
     * On a fresh start it creates both children and adds them under fixed tags. After recreation
     * the FragmentManager has already restored them, so they are looked up by the same tags
     * instead of being added twice. The tags must match in both branches, or the lookup returns
     * null. The listener is set in both branches because it is a field of this new fragment
     * instance.
     */
    public final void initFragments(Bundle state) {
        FragmentManager fragmentManager = getChildFragmentManager();

        if (state == null) {
            previewFragment = TmEditPreviewFragment.newInstance();
            adjustFragment = TmEditAdjustFragment.newInstance();
            adjustFragment.setListener(effectActionListener);
            FragmentTransaction fragmentTx = fragmentManager.beginTransaction();
            fragmentTx.add(R.id.previewContainer, previewFragment, "tm_edit_preview_fragment_tag");
            fragmentTx.add(R.id.adjustContainer, adjustFragment, "tm_edit_adjust_fragment_tag");
            // commitAllowingStateLoss lets the transaction run even after state was saved, at the
            // cost of it possibly being lost on restore.
            fragmentTx.show(previewFragment).show(adjustFragment).commitAllowingStateLoss();
        } else {
            previewFragment = (TmEditPreviewFragment) fragmentManager.findFragmentByTag("tm_edit_preview_fragment_tag");
            adjustFragment = (TmEditAdjustFragment) fragmentManager.findFragmentByTag("tm_edit_adjust_fragment_tag");
            adjustFragment.setListener(effectActionListener);
        }
        TemplateSession.BgVideoInfo info = viewModel.getVideoInfo();
        adjustFragment.setVideoSize(info.width, info.height);
    }

    /**
     * Clears any pending tick and starts the chain at once; progressTickTask then reposts itself.
     */
    public final void startProgressTicker() {
        ThreadUtils.getMainHandler().removeCallbacks(progressTickTask);
        ThreadUtils.getMainHandler().post(progressTickTask);
    }

    /**
     * Launches the resource picker for a result under requestCode. It accepts only the given file
     * extensions and durations between minDuration and maxDuration, which onEffectReplaced passes
     * in milliseconds. The pick comes back in onActivityResult.
     */
    public void openMediaPicker(Fragment fragment, int requestCode, @NotNull String[] fileTypes, boolean hasCamera, int minDuration, int maxDuration, String title) {
        ResourceConfig.Builder builder = ResourcePickerFactory.builderForFragment(fragment);
        builder.setMediaType(3);
        builder.setRequestCode(requestCode);
        builder.setTips(title);

        builder.setDurationRange(minDuration, maxDuration);
        builder.setSelectableFilter(new FileTypeSelectableFilter(1, fileTypes));
        builder.start();
    }

    public final void stopProgressTicker() {
        ThreadUtils.getMainHandler().removeCallbacks(progressTickTask);
    }

    /**
     * Only cutout status 1 shows the toggle as on; a null context, a missing config or any other
     * status shows it off.
     */
    public final void updateAutoCutState(EffectContext context) {
        if (context == null || context.config == null || context.config.cutoutStatus != 1) {
            viewModel.toggleLiveData.setValue(false);
            return;
        }
        viewModel.toggleLiveData.setValue(true);
    }

    /**
     * Each call pushes the check 500 ms later, so ten adds in quick succession produce a single
     * update.
     */
    public final void scheduleNextButtonUpdate() {
        ThreadUtils.getMainHandler().removeCallbacks(updateNextButtonTask);
        ThreadUtils.getMainHandler().postDelayed(updateNextButtonTask, 500);
    }

    /**
     * Binds the editing UI only after every type in modelTypes has loaded. If the service is
     * missing the screen closes; if all types are loaded it binds at once; otherwise it shows a 0%
     * progress dialog, registers a callback and starts the load. The callback is created only once
     * per fragment and captures view and state from the first call that creates it.
     */
    public final void checkAndLoadModels(View view, Bundle state) {
        VenusResourceService venusService = Axis.Companion.getService(VenusResourceService.class);
        if (venusService == null) {
            finishActivitySafely();
            return;
        }

        if (venusService.isHadLoadListSuccess(getModelTypes())) {
            bindViews(view, state);
            return;
        }
        // Cancelling any progress dialog shown while loading closes the screen.
        DialogInterface.OnCancelListener cancelListener = dialog -> {
            onRetryCancel(dialog);
        };
        if (modelListener == null) {
            modelListener = new VenusCallback() {
                // Retrying from the failure dialog registers this same callback again, since
                // onSingleVenusFail detached it, and restarts the load for every model type.
                private void retryLoad(DialogInterface.OnCancelListener cancelListener, VenusResourceService venusService, DialogInterface dialog, int which) {
                    showProgressDialog(getString(R.string.tm_loading_model_files, 0), cancelListener);
                    venusService.register(TemplateEditFragment.getModelListener(TemplateEditFragment.this));

                    venusService.startLoad("TmEditMainFragment onSingleVenusFail", TemplateEditFragment.getModelTypes());
                }

                private void cancelLoad(DialogInterface dialog, int which) {
                    finishActivitySafely();
                }

                @Override
                public void onSingleVenusSuccess(@NotNull String modelType, String[] typeList) {
                    Logger2.info("TmEditMainFragment", "onSingleVenusSuccess() : modelType = [" + modelType + "]");

                    // Each success reports a single type, so binding waits until the service says
                    // the whole list has loaded; then the callback is detached, the dialog hidden
                    // and the views bound.
                    if (venusService.isHadLoadListSuccess(getModelTypes())) {
                        detachModelListener(TemplateEditFragment.this);
                        hideProgressDialog();
                        TemplateEditFragment.bindViewsOf(TemplateEditFragment.this, view, state);
                    }
                }

                @Override
                public void onSingleVenusFail(@NotNull String modelType, Throwable tr) {
                    if (tr != null) {
                        tr.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(tr);
                    }
                    Logger2.info("TmEditMainFragment", "onSingleVenusFail() : modelType = [" + modelType + "]");
                    // Every failure detaches the callback. The toast and retry dialog appear only
                    // when the failed type is one of modelTypes; a failure for any other type
                    // leaves the progress dialog up with nothing more from this callback.
                    detachModelListener(TemplateEditFragment.this);
                    for (String target : TemplateEditFragment.getModelTypes()) {
                        if (modelType.equals(target)) {
                            hideProgressDialog();
                            String errorMsg = "";
                            if (tr != null) {
                                errorMsg += tr.getMessage();
                            }
                            // Any message containing "no space left", in any letter case, gets a
                            // storage-specific toast. Lowercasing with Locale.US keeps
                            // locale-specific case rules from breaking the match.
                            if (errorMsg.toLowerCase(Locale.US).contains("no space left")) {
                                ToastUtil.showRes(R.string.str_venus_model_load_fail_no_space);
                            } else {
                                ToastUtil.showRes(R.string.str_venus_model_load_fail);
                            }
                            showRetryDialog(errorMsg, (dialog, which) -> {
                                retryLoad(cancelListener, venusService, dialog, which);
                            }, (dialog, which) -> {
                                cancelLoad(dialog, which);
                            });
                            break;
                        }
                    }
                }

                @Override
                public void onSingleVenusLoading(@NotNull String modelType, float progress) {
                    Log.d("TmEditMainFragment", "onSingleVenusLoading() modelType = [" + modelType + "], progress = [" + progress + "]");
                    // Progress arrives as a fraction; 0.42 shows as 42.
                    showProgressDialog(getString(R.string.tm_loading_model_files, (int) (progress * 100)), cancelListener);
                }

                @Override
                public String[] validModelTypeList() {
                    return getModelTypes();
                }

            };
        }
        // First-time path: shows 0% before the first loading report arrives.
        showProgressDialog(getString(R.string.tm_loading_model_files, 0), cancelListener);
        venusService.register(modelListener);
        venusService.startLoad("TmEditMainFragment checkAndLoadVenusModelState", modelTypes);
    }

    /**
     * Input type 2 is refused once getReplaceCount() reaches 4, and type 1 once getSessionIndex()
     * reaches 10, each with a toast. Every other type, including text type 3 and type 0, passes.
     * Example: with a replace count of 3 a type 2 input passes; at 4 it is refused.
     */
    public final boolean checkInputLimit(int type) {
        boolean inputAllowed;
        if (type == 2) {
            if (viewModel.getReplaceCount() >= 4) {
                ToastUtil.showRes(R.string.tmp_video_input_limit);
                inputAllowed = false;
            } else {
                inputAllowed = true;
            }
        } else if (type == 1) {
            if (viewModel.getSessionIndex() >= 10) {
                ToastUtil.showRes(R.string.tmp_image_input_limit);
                inputAllowed = false;

            } else {
                inputAllowed = true;
            }
        } else {
            inputAllowed = true;
        }
        return inputAllowed;
    }

    /**
     * initFragments must run before initListener. The observers it registers call into
     * previewFragment and adjustFragment, and LiveData that already holds a value delivers it as
     * soon as observation starts.
     */
    public final void bindViews(@NonNull View view, @Nullable Bundle state) {
        initFragments(state);
        initListener();
        View backBt = view.findViewById(R.id.return_back_iv);
        backBt.setOnClickListener(eventVar -> {
            onBackClick(eventVar);
        });
        nextStepText = (TextView) view.findViewById(R.id.next_step_tv);
        nextStepText.setOnClickListener(eventVar -> {
            onNextClick(eventVar);
        });
    }

    /**
     * Receives layer actions from the adjust fragment. Each handler looks up the layer's
     * EffectContext by effect id, and most log and stop when the view model no longer has it.
     */
    public TmEditAdjustFragment.EffectLayerListener effectActionListener = new TmEditAdjustFragment.EffectLayerListener() {
        @Override
        public void onEffectClone(@NotNull EffectWrapper wrapper) {
            StatsReporter.getInstance().onEvent("TemplateEditCloneClick");
            EffectContext context = viewModel.getEffectContext(wrapper.getEffectId());
            if (context == null) {
                Logger2.warn("TmEditMainFragment", "onEffectClone 当前没有关联有效的素材");
                return;
            }
            // A clone counts as a new input, so the same limits as an add apply.
            if (!checkInputLimit(context.config.inputType)) {
                return;
            }
            EffectConfig.Builder builder = new EffectConfig.Builder(context.config);
            TemplateSession.BgVideoInfo viewInfo = viewModel.getVideoInfo();
            // Shifts the clone by 7.5% of the video width in pixels on both axes, then normalises
            // again. Example: width 1000, height 2000 and x = y = 0.5 give an offset of 75, so x
            // becomes 575/1000 = 0.575 and y becomes 1075/2000 = 0.5375. New transform objects are
            // built for the builder instead of assigning to the source layer's fields.
            float CLONE_OFFSETX_RATIO = 0.075f;
            float offsetx = viewModel.getVideoInfo().width * CLONE_OFFSETX_RATIO;
            if (context.config.outer != null) {
                EffectTransformInfo transform = new EffectTransformInfo(context.config.outer);
                transform.x = (transform.x * viewInfo.width + offsetx) / viewInfo.width;
                transform.y = (transform.y * viewInfo.height + offsetx) / viewInfo.height;
                builder.setOuterTransformInfo(transform);
            }

            if (context.config.inner != null) {
                EffectTransformInfo transform = new EffectTransformInfo(context.config.inner);
                transform.x = (transform.x * viewInfo.width + offsetx) / viewInfo.width;
                transform.y = (transform.y * viewInfo.height + offsetx) / viewInfo.height;
                builder.setInnerTransformInfo(transform);
            }
            viewModel.addEffect(builder.build());
        }

        @Override
        public void onEffectEdit(@NotNull EffectWrapper wrapper) {
            StatsReporter.getInstance().onEvent("TemplateEditTextClick");
            EffectContext context = viewModel.getEffectContext(wrapper.getEffectId());
            if (context == null) {
                Logger2.warn("TmEditMainFragment", "onEffectEdit 当前没有关联有效的素材");
                return;
            }
            // Takes the item's input list from component6(); only its first entry is used, for the
            // length limit, the multiline flag and the default text.
            List<InputBean> beans = context.config.item.component6();
            if (beans == null || beans.size() <= 0) {
                Logger2.warn("TmEditMainFragment", "onEffectEdit List<InputBean> is null");
                return;
            }
            InputBean bean = beans.get(0);
            if (bean == null) {
                Logger2.warn("TmEditMainFragment", "onEffectEdit InputBean is null");
                return;
            }
            // Remembered for the 773 result, which rebuilds this layer with the typed text.
            textEditContext = context;
            String defaultText = context.config.inputText;
            // Prefers the layer's current text, and falls back to the first key's replaceValue.
            if (defaultText == null && bean.keys != null && bean.keys.size() > 0) {
                defaultText = bean.keys.get(0).replaceValue;
            }
            TmTextInputActivity.launch(TemplateEditFragment.this, defaultText, bean.maxLength, bean.multiline == 1, 773);
        }

        @Override
        public void onEffectChanged(@NotNull EffectWrapper wrapper) {
            // The changed wrapper is stored in the view model and its matrix applied in the
            // preview; the layer is not added again.
            viewModel.applyEffectWrapper(wrapper);
            if (previewFragment != null) {
                previewFragment.applyEffectMatrix(wrapper);
            }
        }

        @Override
        public void onEffectDeleted(@NotNull EffectWrapper wrapper) {
            // checkEffectContext is also the call every replace path makes before adding the
            // rebuilt layer.
            viewModel.checkEffectContext(wrapper.getEffectId());
        }

        @Override
        public void onEffectReplaced(@NotNull EffectWrapper wrapper) {
            StatsReporter.getInstance().onEvent("TemplateEditReplaceClick");
            if (viewModel.getEffectContext(wrapper.getEffectId()) == null) {
                Logger2.warn("TmEditMainFragment", "onEffectReplaced 当前没有关联有效的素材");
                return;
            }

            // Remembered for replaceEffectInput, which runs after the picker returns through
            // request code 772 and maskFileLiveData.
            pendingEffectIndex = wrapper.getEffectId();

            // Background duration in seconds becomes milliseconds, and 0 or less falls back to 30
            // seconds: 15 gives 15000 and 0 gives 30000. The minimum passed below is 1000 ms.
            int maxDurationMs = wrapper.getBgVideoDuration() * 1000;
            if (maxDurationMs <= 0) {
                maxDurationMs = 30 * 1000;
            }
            String[] fileTypes = {"jpg", "jpeg", "png", "mp4"};
            openMediaPicker(TemplateEditFragment.this, 772, fileTypes, true, 1000, maxDurationMs, getString(R.string.tmp_add_one_photo_tips));
        }

        @Override
        public void onEffectSelected(@Nullable EffectWrapper wrapper) {
            Logger2.debug("TmEditMainFragment", "onEffectSelected " + wrapper);
            // Only selections made while neither restoring nor adding update hasEffectSelected and
            // pause playback. This way, selections fired during an add keep playback running.
            if (!batchRestoring && !updatingEffect) {
                hasEffectSelected = wrapper != null;
                if (hasEffectSelected && previewFragment.isPlaying()) {
                    previewFragment.pausePlayback();
                }
            }
            // While an add is in progress, the preview is started if it is not already playing.
            if (updatingEffect) {
                if (!previewFragment.isPlaying()) {
                    previewFragment.startPlay();
                }
            }

            // A null wrapper clears the selection. An unknown id returns early, leaving
            // selectedContext and the toggle unchanged.
            EffectContext current = null;
            if (wrapper == null) {
                viewModel.selectedItemLiveData.setValue(null);
            } else {
                current = viewModel.getEffectContext(wrapper.getEffectId());
                if (current == null) {
                    Logger2.warn("TmEditMainFragment", "onEffectSelected 当前没有关联有效的素材");
                    return;
                }
                viewModel.selectedItemLiveData.setValue(current.config.item);
            }
            selectedContext = current;
            updateAutoCutState(current);
        }
    };

    /**
     * Runs on the worker thread started by startExport. With no save file it returns, and the
     * dialog and ticker are left as they are. Results go out through stringPairLiveData and
     * intLiveData, which handleExportResult and updateExportProgress observe.
     */
    private void runExport() {
        final File saveFile = viewModel.getSaveFile();
        if (saveFile == null) {
            return;
        }
        String path = saveFile.getAbsolutePath();
        int sessionSize = viewModel.getSessionSize();
        previewFragment.exportVideo(path, sessionSize, viewModel.isNotMember(), new ExportObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(String outputPath) {
                Logger2.info("TmEditMainFragment", "视频合成成功 %s", outputPath);
                // The second value is 0 on success; handleExportResult only checks whether the
                // path is non-null.
                viewModel.stringPairLiveData.setValue(new Pair<>(outputPath, 0));

                // Integer division truncates: 12,345 ms reports 12.
                long time = (System.currentTimeMillis() - exportStartTime) / 1000;
                StatsReporter.getInstance().onEventWithLabel("TemplateExportDuration", String.valueOf(time));
                StatsReporter.getInstance().onEventWithParams("TemplateExportSuccess", "content", viewModel.getReportParams());
                PhpStatisticsService tech = Axis.Companion.getService(PhpStatisticsService.class);
                if (tech != null) {
                    tech.onEvent("TemplateMakeSuccess", viewModel.getEffectIdsParams());
                }
            }

            @Override
            public void onPercent(int percent) {
                // Values up to 10 are ignored because the ticker owns that range. The first value
                // above 10 stops the ticker, so the two never write progress together.
                if (percent > 10) {
                    stopProgressTicker();
                    viewModel.intLiveData.setValue(percent);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Throwables other than ExportVideoException report -10000; a null path in the
                // pair marks the failure.
                int errorCode = -10000;
                if (t instanceof ExportVideoException) {
                    errorCode = ((ExportVideoException) (t)).code;
                }
                Logger2.warn("TmEditMainFragment", "视频合成失败 %d", errorCode);
                viewModel.stringPairLiveData.setValue(new Pair<>(null, errorCode));
                StatsReporter.getInstance().onEventWithLabel("TemplateExportFail", String.valueOf(errorCode));
            }
        });
    }

    /**
     * Observer of intLiveData; it ignores values while no dialog exists, such as after
     * handleExportResult has cleared it.
     */
    public final void updateExportProgress(int progress) {
        if (loadingDialog == null) {
            return;
        }

        loadingDialog.setProgress(progress);
    }

    /**
     * Removes the context's layer from both children, then schedules the next-button check.
     */
    public final void refreshEffect(EffectContext context) {
        if (adjustFragment != null) {
            adjustFragment.removeEffect(context.wrapper);
        }
        if (previewFragment != null) {
            previewFragment.removeEffect(context);
        }

        scheduleNextButtonUpdate();
    }

    /**
     * Completes a replace started in onEffectReplaced. It checks the new input's type against the
     * limits and rebuilds the pending layer's config with the new file and type, seeding its inner
     * transform from the old outer one. It then drops the old layer through checkEffectContext and
     * adds the new config. pendingEffectIndex is reset only on success, so a refused or unknown
     * result keeps the pending id.
     */
    public final void replaceEffectInput(Pair<File, Integer> fileTypePair) {
        if (!checkInputLimit(fileTypePair.second)) {
            return;
        }
        if (pendingEffectIndex < 0) {
            return;
        }
        EffectContext current = viewModel.getEffectContext(pendingEffectIndex);
        if (current == null) {
            Logger2.warn("TmEditMainFragment", "dealSelectEffect 当前没有关联有效的素材");
            return;
        }
        EffectConfig.Builder builder = new EffectConfig.Builder(current.config);
        builder.setInnerTransformInfo(new EffectTransformInfo(current.config.outer));
        builder.setInputPath(fileTypePair.first.getAbsolutePath());
        builder.setInputType(fileTypePair.second);
        viewModel.checkEffectContext(current.wrapper.getEffectId());
        viewModel.addEffect(builder.build());

        pendingEffectIndex = -1;
    }

    /**
     * Applies an effect chosen from the list to the current selection; picking the effect already
     * on the selected layer does nothing. A text effect either restyles the selected text layer
     * or, with no text yet, opens the input screen and resumes here from the 774 result. An effect
     * with another input kind replaces the selected media layer's effect. An effect with no input
     * is added as a standalone layer of type 0.
     */
    public final void selectEffectItem(EffectItem item) {
        EffectWrapper wrapper = adjustFragment.getSelectedWrapper();
        EffectContext current = null;
        if (wrapper != null) {
            current = viewModel.getEffectContext(wrapper.getEffectId());
            if (item != null && current != null && current.config != null && current.config.item != null) {
                if (item.getId() == current.config.item.getId()) {
                    Logger2.debug("TmEditMainFragment", "dealSelectEffect 当前编辑特效与选择的特效相同 不作用");
                    return;
                }
            }

        }

        // For a visual-input effect with nothing suitable selected, it falls back to the view
        // model's last context and selects that in the adjust fragment, so the code below applies
        // to it.
        if (viewModel.isVisualInput(item)) {
            if (current == null || (current.config != null && !viewModel.isVisualInput(current.config.item))) {
                current = viewModel.getLastContext();
                if (current != null) {
                    wrapper = current.wrapper;
                    adjustFragment.selectEffect(wrapper);
                }
            }
        }

        InputBean inputBean = viewModel.getFirstInput(item);
        if (inputBean != null && "string".equals(inputBean.type)) {
            EffectConfig.Builder builder;
            // Reuses the selected layer only when it is already text (type 3), keeping its text
            // and transforms.
            boolean sameAsEditing = wrapper != null && current != null && current.config.inputType == 3;
            if (sameAsEditing) {
                builder = new EffectConfig.Builder(current.config);
                viewModel.checkEffectContext(current.wrapper.getEffectId());
            } else {
                // First pass with no text: remember the item and ask for text. The 774 result
                // stores pendingInputText and calls back in, which reaches the builder below.
                if (pendingInputText == null) {
                    String defaultText = null;
                    if (inputBean.keys != null && inputBean.keys.size() > 0) {
                        defaultText = inputBean.keys.get(0).replaceValue;
                    }
                    TmTextInputActivity.launch(TemplateEditFragment.this, defaultText, inputBean.maxLength, inputBean.multiline == 1, 774);
                    pendingEffectItem = item;
                    return;
                }
                builder = new EffectConfig.Builder();
                builder.setInputText(pendingInputText);
            }
            builder.setEffectItem(item);
            builder.setInputPath(null);
            builder.setInputType(3);
            viewModel.addEffect(builder.build());

            // Cleared so the next text effect asks for text again.
            pendingInputText = null;
        } else if (inputBean != null) {
            // Media effects need a selected, known layer that is not text and has an input file;
            // each missing condition shows the same toast.
            if (wrapper == null) {
                Logger2.warn("TmEditMainFragment", "dealSelectEffect 当前没有关联有效的EffectWrapper");
                ToastUtil.showRes(R.string.tmp_not_input);
                return;
            }
            if (current == null) {
                Logger2.warn("TmEditMainFragment", "dealSelectEffect 当前没有关联有效 EffectContext");
                ToastUtil.showRes(R.string.tmp_not_input);
                return;
            }
            if (current.config.inputType == 3) {
                Logger2.warn("TmEditMainFragment", "dealSelectEffect 当前选中的文字特效不是图像或视频特效");
                ToastUtil.showRes(R.string.tmp_not_input);
                return;
            }
            if (TextUtils.isEmpty(current.config.inputPath)) {
                Logger2.warn("TmEditMainFragment", "dealSelectEffect 当前没有关联有效的inputPath");
                ToastUtil.showRes(R.string.tmp_not_input);
                return;
            }
            // Type 2 inputs accept only effects whose getSupportVideo() is 1.
            if (current.config.inputType == 2 && item.getSupportVideo() != 1) {
                Logger2.warn("TmEditMainFragment", "dealSelectEffect 该特效不能用于视频");
                ToastUtil.showRes(R.string.tmp_cant_apply_video);
                return;
            }

            // Transforms are cleared and cutout status set to 0, so the new effect keeps none of
            // the old placement and toggleAutoCut ignores it.
            EffectConfig.Builder builder = new EffectConfig.Builder(current.config);
            builder.setInnerTransformInfo(null);
            builder.setOuterTransformInfo(null);
            builder.setEffectItem(item);
            builder.setCutoutStatus(0);
            viewModel.checkEffectContext(current.wrapper.getEffectId());
            viewModel.addEffect(builder.build());
        } else {
            EffectConfig.Builder builder = new EffectConfig.Builder();
            builder.setEffectItem(item);
            builder.setInputPath(null);
            builder.setInputType(0);
            viewModel.addEffect(builder.build());
        }
        // Statistics are sent only for a non-null item; they go to the statistics service when it
        // is registered, and always to StatsReporter.
        if (item != null) {
            long effId = item.getId();
            HashMap<String, String> params = new HashMap<>();
            params.put("effId", String.valueOf(effId));
            PhpStatisticsService tech = Axis.Companion.getService(PhpStatisticsService.class);
            if (tech != null) {
                tech.onEvent("AddEffectSuccess", params);
            }
            StatsReporter.getInstance().onEventWithParams("AddEffectSuccess", "content", params);
        }
    }

    /**
     * A null bean or empty clipPath passes null to updateFile; whatever it returns goes to the
     * preview as the background track.
     */
    public final void applyMusic(MusicBean bean) {
        File musicFile = null;
        if (bean != null && !TextUtils.isEmpty(bean.clipPath)) {
            musicFile = new File(bean.clipPath);
        }
        musicFile = viewModel.updateFile(musicFile);
        if (previewFragment != null) {
            previewFragment.setBackgroundMusic(musicFile);
        }
    }

    /**
     * Adds a new layer for a picked file once it passes the input limits; unlike
     * replaceEffectInput it copies no transform and touches no pending state.
     */
    public final void addEffectInput(Pair<File, Integer> fileTypePair) {
        if (!checkInputLimit(fileTypePair.second)) {
            return;
        }
        EffectConfig.Builder builder = new EffectConfig.Builder();
        builder.setInputPath(fileTypePair.first.getAbsolutePath());
        builder.setInputType(fileTypePair.second);
        viewModel.addEffect(builder.build());
    }

    /**
     * Replays saved contexts with batchRestoring set, so selection callbacks fired by each add
     * skip user-selection handling. It then applies the view model's saved music.
     */
    public final void restoreEffects(List<EffectContext> contexts) {
        batchRestoring = true;
        for (EffectContext context : contexts) {
            applyEffect(context);
        }
        batchRestoring = false;
        previewFragment.setBackgroundMusic(viewModel.getFile());
    }

    /**
     * Success needs both an existing file and a post param with a non-empty config; then the
     * result activity starts and this screen finishes. Every other outcome shows a failure toast,
     * which includes the error code when the path is null. The dialog is dismissed and cleared at
     * the end, except when the early return for a missing activity is taken.
     */
    public final void handleExportResult(Pair<String, Integer> resultPair) {

        if (resultPair.first != null) {
            File saveFile = new File(resultPair.first);
            if (saveFile.exists()) {
                CustomTmpPostParam postParam = viewModel.getPostParam(saveFile.getAbsolutePath());
                if (postParam != null && !TextUtils.isEmpty(postParam.getConfig())) {
                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    CustomTmpResultActivity.start(activity, postParam);
                    finishActivitySafely();
                } else {
                    ToastUtil.showRes(R.string.tmp_export_video_fail);
                }
            } else {
                ToastUtil.showRes(R.string.tmp_export_video_fail);
                Logger2.error("TmEditMainFragment", "导出视频失败 导出视频不存在");
            }
        } else {
            ToastUtil.showText(getResources().getString(R.string.tmp_export_video_fail) + " " + String.valueOf(resultPair.second));
            Logger2.error("TmEditMainFragment", "导出视频失败 " + String.valueOf(resultPair.second));
        }

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Starting playback also clears the layer selection in the adjust fragment; false only pauses.
     */
    public final void togglePlayback(boolean video) {
        if (video) {
            previewFragment.startPlay();
            adjustFragment.selectEffect(null);
        } else {
            previewFragment.pausePlayback();
        }
    }

    public final void toggleLoading(boolean model) {
        if (model) {
            showLoadingView();
        } else {
            hideLoadingView();
        }
    }

    /**
     * The dialog must exist before startProgressTicker runs, because a tick with no dialog returns
     * without reposting. The export is handed to ThreadUtils.execute so the main thread keeps
     * running the ticker.
     */
    public final void startExport() {
        StatsReporter.getInstance().onEvent("TemplateEditNextClick");
        exportStartTime = System.currentTimeMillis();
        previewFragment.pausePlayback();

        loadingDialog = new LoadingDialog2(getActivity());
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCloseClickListener(eventVar -> {
            onCancelExport(eventVar);
        });
        loadingDialog.setProgress(0);
        loadingDialog.show();
        startProgressTicker();

        ThreadUtils.execute(() -> {
            runExport();
        });
    }

    /**
     * Maps input type to the adjust fragment's layer kind: 1 and 2 give 0, 3 gives 2, and anything
     * else gives 1. updatingEffect stays true only while the children add the layer, so selection
     * callbacks fired during the add see it set.
     */
    public final void applyEffect(EffectContext context) {
        updatingEffect = true;
        if (adjustFragment != null) {
            int type = 1;
            if(context.config.inputType == 1
                    || context.config.inputType == 2) {
                type = 0;
            } else if(context.config.inputType == 3) {
                type = 2;
            }
            adjustFragment.addEffect(context.wrapper, type);
        }
        if (previewFragment != null) {
            previewFragment.addEffect(context);
        }
        updatingEffect = false;

        scheduleNextButtonUpdate();
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.fragment_tm_edit_main;
    }

    /**
     * Routes each view-model stream to its handler. The observers are tied to the view lifecycle,
     * so they stop when the view is destroyed and are registered again on the next bindViews.
     */
    @Override
    public void initListener() {
        LifecycleOwner lifecycleOwner = getViewLifecycleOwner();
        viewModel.initEffectsLiveData.observe(lifecycleOwner, context -> {
            restoreEffects(context);
        });
        viewModel.effectLiveData.observe(lifecycleOwner, context -> {
            applyEffect(context);
        });
        viewModel.appliedContextLiveData.observe(lifecycleOwner, context -> {
            refreshEffect(context);
        });
        viewModel.effectItemLiveData.observe(lifecycleOwner, item -> {
            selectEffectItem(item);
        });
        viewModel.fileLiveData.observe(lifecycleOwner, context -> {
            addEffectInput(context);
        });
        viewModel.musicLiveData.observe(lifecycleOwner, music -> {
            applyMusic(music);
        });
        viewModel.maskFileLiveData.observe(lifecycleOwner, context -> {
            replaceEffectInput(context);
        });
        viewModel.stringPairLiveData.observe(lifecycleOwner, resultPair -> {
            handleExportResult(resultPair);
        });
        viewModel.intLiveData.observe(lifecycleOwner, value -> {
            updateExportProgress(value);
        });
        viewModel.progressVisibleLiveData.observe(lifecycleOwner, value -> {
            togglePlayback(value);
        });
        viewModel.loadingLiveData.observe(lifecycleOwner, value -> {
            toggleLoading(value);
        });
        viewModel.eventLiveData.observe(lifecycleOwner, eventVar -> {
            toggleAutoCut(eventVar);
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle state) {
        viewModel = ViewModelProviders.of(getActivity()).get(VelreNixViewModel.class);
        Set<String> modelTypeSet = this.viewModel.getInputTags();
        modelTypeSet.add("segment");
        modelTypeSet.add("head");
        modelTypes = new String[modelTypeSet.size()];
        modelTypeSet.toArray(modelTypes);
        checkAndLoadModels(view, state);
    }

    @Override
    public void onDestroyView() {
        // Removes any pending tick so it cannot touch the dialog or view model after the view is
        // gone.
        stopProgressTicker();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Unregisters the model callback if one was created; with no service there is nothing to
        // detach.
        super.onDestroy();
        if (modelListener != null) {
            VenusResourceService venusService = Axis.Companion.getService(VenusResourceService.class);
            if (venusService == null) {
                return;
            }
            venusService.unRegister(modelListener);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // A successful 772 result is parsed and posted as a (file, type) pair on maskFileLiveData,
        // where replaceEffectInput handles it. A picker type of 2 keeps type 2, and any other type
        // becomes 1.
        if (resultCode == Activity.RESULT_OK && requestCode == 772) {
            IMediaPicker mediaPicker = Axis.Companion.getService(IMediaPicker.class);
            if (mediaPicker == null) {
                return;
            }

            final UriResource resource = mediaPicker.parseImageResult(660, resultCode, data);
            if (resource != null && resource.getUri() != null && resource.getUri().getPath() != null) {
                int type = resource.getType() == 2 ? 2 : 1;
                viewModel.maskFileLiveData.setValue(new Pair<>(new File(resource.getUri().getPath()), type));
            }
        } else if (requestCode == 773) {
            String text = TmTextInputActivity.parseContent(data);
            if (text != null) {
                // Removes the old text layer and adds a copy carrying the new text as type 3.
                viewModel.checkEffectContext(textEditContext.wrapper.getEffectId());
                EffectConfig config = new EffectConfig.Builder(textEditContext.config).setInputText(text).setInputType(3).build();
                viewModel.addEffect(config);
            }
            // Cleared even when no text came back, so each edit needs a fresh onEffectEdit.
            textEditContext = null;
        } else if (requestCode == 774) {
            String text = TmTextInputActivity.parseContent(data);
            // Applies the stored item only when both the text and the item are present; the item
            // itself is not cleared here.
            if (text != null && pendingEffectItem != null) {
                pendingInputText = text;
                selectEffectItem(pendingEffectItem);
            }
        }
    }

}

/*
 * Builds one input component per input bean, stacks their views in a vertical container, and
 * relays their processing events to a text-change callback. Callers set the input list and
 * resource path, which checkNull requires, and may also set material info, extras, preset data and
 * the callback. They then call init after the view exists, because init writes into inputContainer
 * from onViewCreated and uses appContext from onAttach. componentListener receives each
 * component's start, progress, success and failure, and posts them to the fragment handler. There
 * they drive the loading dialog, the retry dialog and the callback, while the getter methods scan
 * the components to read the chosen videos, images and music.
 */
package com.yy.bi.videoeditor.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.VideoEditException;
import com.yy.bi.videoeditor.bean.PresetInputData;
import com.yy.bi.videoeditor.component.BaseInputComponent;
import com.yy.bi.videoeditor.component.InputEffectComponent;
import com.yy.bi.videoeditor.component.InputImageComponent;
import com.yy.bi.videoeditor.component.InputMultiImageComponent;
import com.yy.bi.videoeditor.component.InputMultiVideoComponent;
import com.yy.bi.videoeditor.component.InputMusicComponent;
import com.yy.bi.videoeditor.component.InputVideoComponent;
import com.yy.bi.videoeditor.mediapicker.MusicBean;
import com.yy.bi.videoeditor.mediapicker.UriResource;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.pojo.InputMultiBean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.edit.base.TextChangeListener;
import f.k0.a.a.input.InputUIParser;
import app.edit.base.LoadingFragment;
import app.widget.LoadingDialog2;
import app.jalvevan.JalveVan;
import videoeditor.handler.ComponentHandler;
import videoeditor.handler.EditCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.log.Logger;

/**
 * 负责输入交互的Fragment
 */
public class UserInputFragment extends LoadingFragment {

    /**
     * Filled only by init, in the order the parser returns. When its size equals inputBeanList's,
     * init pairs the two lists index by index.
     */
    public final List<BaseInputComponent<?>> components = new ArrayList<>();
    /**
     * 输入参数列表
     */
    public List<InputBean> inputBeanList;
    /**
     * 输入资源路径
     */
    public String inputResourcePath;
    /**
     * MaterialId
     */
    public String materialId;
    /**
     * 素材名称
     */
    public String materialName;
    /**
     * 预设的输入数据
     */
    public PresetInputData presetInputData;
    /**
     * 编辑回调
     */
    public TextChangeListener callback;

    /**
     * Set in onViewCreated to the inflated root; init empties it and re-adds every component view.
     */
    public LinearLayout inputContainer;
    /**
     * 输入的额外参数
     */
    public Map<String, Object> inputExtras;

    /**
     * Kept so that a later showRetryDialog or onDestroyView can dismiss the dialog already shown.
     */
    public AlertDialog retryDialog;


    /**
     * Captured in onAttach; init needs it for the parser and for the display density, so init
     * cannot run before attach.
     */
    public Context appContext;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stops at the first component that reports it handled the result, so a result reaches at
        // most one component, checked in list order.
        for (BaseInputComponent<?> component : components) {
            if (component.onActivityResult(requestCode, resultCode, data)) {
                break;
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        appContext = context.getApplicationContext();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates through JalveVan's fragment inflater instead of the one passed in;
        // onViewCreated casts the returned root to LinearLayout.
        return JalveVan.getInstance().createFragmentInflater(this).inflate(R.layout.video_editor_user_input_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (BaseInputComponent<?> component : components) {
            component.onFragmentPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissRetryDialog();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout's root must be a LinearLayout, or this cast throws ClassCastException.
        inputContainer = (LinearLayout) view;
    }

    /**
     * 设置输入参数
     */
    public void setInputExtras(@NonNull Map<String, Object> inputExtras) {
        this.inputExtras = inputExtras;
    }

    public void setInputList(@NonNull List<InputBean> inputList) {
        this.inputBeanList = inputList;
    }

    public void setInputResourcePath(String inputResourcePath) {
        this.inputResourcePath = inputResourcePath;
    }

    public void setMaterialInfo(@NonNull String materialId, @NonNull String materialName) {
        Logger.infoFormat("UserInputFragment", "setMaterialInfo materialId:%s, materialName:%s", materialId, materialName);
        this.materialId = materialId;
        this.materialName = materialName;
    }

    public void setPresetInputData(PresetInputData presetInputData) {
        this.presetInputData = presetInputData;
    }

    public void setCallback(TextChangeListener callback) {
        this.callback = callback;
    }

    /**
     * 判断用户输入的数据的有效性
     *
     * @return 全部组件校验通过时返回 true
     */
    public boolean checkInputValuesValidity(boolean validateFromTextChange) {
        // A component's onBackPressed result serves as its validity check; the first false ends
        // the scan, so later components are not checked, and an empty list counts as valid.
        for (BaseInputComponent<?> component : components) {
            if (!component.onBackPressed(validateFromTextChange)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 检查空引用
     *
     * @throws VideoEditException Video edit exception
     */
    public final void checkNull() throws VideoEditException {
        // Only the input list and the resource path are required; the two different suffixes in
        // the UI text tell the two cases apart.
        if (inputBeanList == null) {
            throw new VideoEditException(getString(R.string.video_editor_input_params_null) + "(1)", "inputBeanList is null, You should set it before " + "init().");
        }
        if (inputResourcePath == null) {
            throw new VideoEditException(getString(R.string.video_editor_input_params_null) + "(3)", "inputResourcePath is null, You should set it " + "before init().");
        }
    }

    /**
     * 获取第一个输入视频源
     *
     * @return String
     */
    public String getFirstVideoPath() {
        // Scans in component order: a single-video component with an empty path is skipped and the
        // search goes on, and "" rather than null comes back when nothing is found.
        for (BaseInputComponent<?> component : components) {
            if (component instanceof InputVideoComponent) {
                String path = ((InputVideoComponent) component).getVideoPath();
                if (!TextUtils.isEmpty(path)) {
                    return path;
                }
            } else if (component instanceof InputMultiVideoComponent) {
                for (UriResource videoResource : ((InputMultiVideoComponent) component).getResources2()) {
                    // Null entries in a multi-video component are skipped rather than ending the
                    // scan.
                    if (videoResource != null && !TextUtils.isEmpty(videoResource.getUri().getPath())) {
                        return videoResource.getUri().getPath();
                    }
                }
            }
        }
        return "";
    }

    /**
     * 获取输入的图片列表
     */
    public List<String> getInputImages() {
        // Empty paths are dropped, so the list can be shorter than the number of image slots; for
        // example, one single-image component with no path plus a multi-image component with two
        // filled entries gives two paths.
        List<String> paths = new ArrayList<>();
        for (BaseInputComponent<?> component : components) {
            if (component instanceof InputImageComponent) {
                String path = ((InputImageComponent) component).getImagePath();
                if (!TextUtils.isEmpty(path)) {
                    paths.add(path);
                }
            } else if (component instanceof InputMultiImageComponent) {
                for (UriResource imageResource : ((InputMultiImageComponent) component).getImages()) {
                    if (imageResource != null && !TextUtils.isEmpty(imageResource.getUri().getPath())) {
                        paths.add(imageResource.getUri().getPath());
                    }
                }
            }
        }
        return paths;
    }

    /**
     * 多图输入中的图片数量
     */
    public int getInputMultiImageCount() {
        int count = 0;
        for (BaseInputComponent<?> component : components) {
            if (component instanceof InputMultiImageComponent) {
                // Counts every entry, null ones included, so the total can exceed the number of
                // paths getInputImages returns for the same components.
                count += ((InputMultiImageComponent) component).getImages().size();
            }
        }
        return count;
    }

    public int getMultiVideoCount() {
        int count = 0;
        for (BaseInputComponent<?> component : components) {
            if (component instanceof InputMultiVideoComponent) {
                // Like the image count, this adds every entry from each multi-video component,
                // without checking for null or empty paths.
                count += ((InputMultiVideoComponent) component).getResources2().size();
            }
        }
        return count;
    }

    /**
     * 获取输入的音乐
     */
    public MusicBean getInputMusic() {
        for (BaseInputComponent<?> component : components) {
            if (component instanceof InputMusicComponent) {
                InputMusicComponent musicComponent = ((InputMusicComponent) component);
                // Music counts only while the clear control is visible and a bean is present;
                // otherwise the next music component is checked, and null is returned if none
                // qualifies.
                if (musicComponent.isClearVisible() && musicComponent.getMusicBean() != null) {
                    return musicComponent.getMusicBean();
                }
            }
        }
        return null;

    }

    /**
     * 初始化输入组件
     */
    public void init() throws VideoEditException {
        checkNull();
        // Passing componentListener to the parser routes every component's events back through
        // this fragment.
        InputUIParser inputParser = new InputUIParser(this, appContext);
        components.clear();
        components.addAll(inputParser.parseInputs(inputBeanList, inputContainer, inputResourcePath, componentListener, inputExtras, presetInputData));
        // Converts the 10 dp top margin to pixels; at density 3.0 the margin is 30 px.
        float density = appContext.getResources().getDisplayMetrics().density;
        // Emptied before views are re-added, so calling init again does not leave the earlier
        // component views in the container.
        inputContainer.removeAllViews();
        for (BaseInputComponent<?> component : components) {
            component.setTags(materialId, materialName);
            // Reuses each view's own layout params, which must be MarginLayoutParams; the margin
            // is written into that same object.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) component.getView().getLayoutParams();
            params.topMargin = (int) (10 * density);
            inputContainer.addView(component.getView(), params);
        }
        // 如果是已经选择过
        if (components.size() == inputBeanList.size()) {
            // Pairing by index is done only when the counts match; otherwise no component is
            // deactivated. A bean with selectDataJson, or any multi-path entry with one,
            // deactivates its component.
            for (int i = 0; i < components.size(); i++) {
                InputBean inputBean = inputBeanList.get(i);
                if (!TextUtils.isEmpty(inputBean.selectDataJson)) {
                    components.get(i).deactivate();
                } else if (inputBean.getMultiPath() != null && inputBean.getMultiPath().size() > 0) {
                    for (InputMultiBean multiBean : inputBean.getMultiPath()) {
                        if (!TextUtils.isEmpty(multiBean.selectDataJson)) {
                            components.get(i).deactivate();
                            break;
                        }
                    }
                }
            }
        }

    }

    /**
     * 关闭重试弹窗
     */
    public final void dismissRetryDialog() {
        // Does nothing when no dialog has been shown or it is already hidden.
        if (retryDialog != null && retryDialog.isShowing()) {
            retryDialog.dismiss();
        }
    }

    /**
     * 显示重试弹窗
     */
    public void showRetryDialog(String errorTips, DialogInterface.OnClickListener listener) {
        // Any exception while building or showing the dialog is printed and swallowed; without an
        // activity no dialog is shown.
        try {
            dismissRetryDialog();
            FragmentActivity activity = getActivity();
            if (activity != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert);
                builder.setMessage(errorTips);
                builder.setNegativeButton(R.string.video_editor_cancel, null);
                builder.setPositiveButton(R.string.video_editor_retry, listener);
                retryDialog = builder.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 组件监听
     */
    public EditCallback componentListener = new EditCallback() {

        // Reset to false by each onStart and set to true when the loading dialog is cancelled;
        // components read it through isCanceled.
        public boolean canceled = false;

        /**
         * 编辑取消
         */
        private void markCanceled(LoadingDialog2 dialog) {
            canceled = true;
        }

        /**
         * 设置ui交底提示语
         *
         * @param exception 异常信息
         */
        private void handleFailure(VideoEditException exception, BaseInputComponent component) {
            // Events that arrive after the fragment is removed are dropped, so nothing is recorded
            // and no dialog is shown.
            if (!UserInputFragment.this.isAdded()) return;
            JalveVan.getInstance().getStatistics().recordValue("MaterialLocalVideoInputComponentFail", exception.toString());
            JalveVan.getInstance().getReport().reportEvent("素材本地化视频制作UI输入器操作", materialName, exception.toString());
            cancelLoading();
            // Retrying reactivates only the component that failed; Cancel just closes the dialog.
            showRetryDialog(exception.getUiTips(), (dialog, which) -> component.activate());
        }

        private void showWaitProgress() {
            // Cancelling the loading dialog marks the run canceled, which isCanceled then reports.
            showLoading(R.string.video_editor_progress_wait, dialog -> markCanceled(dialog));
        }

        @Override
        public void onStart() {
            // Reset before the isAdded check, so a cancellation from an earlier run does not carry
            // over even when the fragment is not added.
            canceled = false;
            Logger.info("UserInputFragment", "onPreHandle");
            if (!UserInputFragment.this.isAdded()) return;
            if (callback != null) {
                callback.preChanged();
            }
            getHandler().post(this::showWaitProgress);

        }

        private void updateProgress(int progress) {
            if (UserInputFragment.this.isAdded()) {
                // Clamps to 0–100 before updating: 120 becomes 100 and −5 becomes 0.
                progress = Math.max(0, Math.min(progress, 100));
                UserInputFragment.this.updateProgress(progress);
            }
        }

        @Override
        public void onProgress(int progress) {
            // Posted to the fragment handler so that clamping and the UI update run there, not in
            // the caller.
            getHandler().post(() -> updateProgress(progress));
        }

        /**
         * 处理完成
         */
        private void handleSuccess(BaseInputComponent component, boolean checkValid) {
            if (!UserInputFragment.this.isAdded()) return;
            // On success without validation, an effect component only reactivates every non-effect
            // component; the loading dialog stays up and the callback is not called.
            if (component instanceof InputEffectComponent) {
                if (!checkValid) {
                    for (BaseInputComponent other : components) {
                        if (!(other instanceof InputEffectComponent)) {
                            other.activate();
                        }
                    }
                    //不进行后续处理
                    return;
                }
            }
            cancelLoading();

            // With validation, the callback gets the selected dropdown's video path from the first
            // effect component, or null if it has none; when there is no effect component, the
            // callback is not called. Without validation it gets null.
            if (checkValid) {
                for (BaseInputComponent<?> input : components) {
                    if (input instanceof InputEffectComponent) {
                        InputEffectComponent effectComponent = ((InputEffectComponent) input);
                        InputBean.Dropdown dropdown = effectComponent.getSelectedDropdown();
                        notifyFinished(dropdown != null ? dropdown.videoPath : null);
                        return;
                    }
                }
            } else {
                notifyFinished(null);
            }
        }

        @Override
        public void onSuccess(BaseInputComponent<?> inputComponent, ComponentHandler<?> handler, boolean checkValid) {
            Logger.info("UserInputFragment", inputComponent + " Handle Success!");
            getHandler().post(() -> handleSuccess(inputComponent, checkValid));
        }

        @Override
        public void onFailure(BaseInputComponent<?> inputComponent, VideoEditException exception) {
            Logger.error("UserInputFragment", inputComponent + "Handle Failed!");
            getHandler().post(() -> handleFailure(exception, inputComponent));
        }

        @Override
        public void onCancel() {
            Logger.info("UserInputFragment", "OnHandleListener onCancel()");
        }

        @Override
        public boolean isCanceled() {
            // True once the fragment is detached or the user has cancelled the loading dialog.
            return isDetached() || canceled;
        }

        // Forwards the path, which may be null, to the callback; does nothing when no callback is
        // set.
        public void notifyFinished(String effectVideoPath) {
            if (callback != null) {
                callback.onTextChanged(effectVideoPath);
            }
        }
    };
}

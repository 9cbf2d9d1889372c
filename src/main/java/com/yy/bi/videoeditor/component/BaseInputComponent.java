/*
 * Base class for one input control in the editor UI. The constructor gives each instance a pair of
 * short ids from a static counter, then asks the subclass to inflate its views and then to set its
 * listeners, in that order. After construction the owner attaches a fragment, the input bean, the
 * media picker, the callback and the state handler. activate and deactivate pass the callback to
 * the handler with its propagate flag set true or false. The lifecycle observer forwards fragment
 * resume to onFragmentResume, and the loading helpers show and hide a progress dialog on the
 * fragment's activity.
 */
package com.yy.bi.videoeditor.component;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.jalvevan.JalveVan;
import app.widget.LoadingDialog2;

import com.yy.bi.videoeditor.mediapicker.IMediaPicker;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.pojo.InputMultiBean;

import videoeditor.handler.ComponentHandler;
import videoeditor.handler.EditCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseInputComponent<T extends Serializable> implements LifecycleObserver {
    public String key;//!< 状态变更检测使用的 key
    public String tag;//!< 选项/效果大类
    public String subTag;//!< 选项/效果小类
    public Map<String, Object> extras;
    public Fragment fragment;
    public Context appContext;

    /**
     * The counter is static and shared by all components. Each constructor uses two values from
     * it.
     */
    public static short idCounter = 501;
    public short id;//!< 组件id，由计数器分配
    public short subId;//!< 子项的id，紧随 id 分配

    public EditCallback actionCallback;
    public ComponentHandler stateListener;
    public InputBean inputBean;
    public IMediaPicker mediaPicker;
    public LoadingDialog2 loadingDialog;

    public BaseInputComponent(@NonNull Context context, @NonNull ViewGroup parent, int index) {
        appContext = context.getApplicationContext();
        //id + subId不得超过short的表示范围
        if ((idCounter + 1000) >= Short.MAX_VALUE) {
            idCounter = 501;
        }
        // subId always equals id + 1, for example 501 and 502 for the first component.
        id = idCounter++;
        subId = idCounter++;

        // This is called from the base constructor, before subclass field initializers run. A
        // subclass field assigned here keeps its value only if it is declared without an
        // initializer.
        inflateViews(JalveVan.getInstance().createInflater(context), parent);

        // Listeners are set after inflation, so subclasses may use the views they created in
        // inflateViews.
        initListeners(appContext);
    }

    /**
     * Nothing happens without a state handler. Without a callback only the propagate flag changes.
     */
    public void activate() {
        if (stateListener != null) {
            if (actionCallback != null) {
                actionCallback.onStart();
            }
            stateListener.propagate = true;
            if (actionCallback != null) {
                stateListener.dispatch(this, actionCallback);
            }
        }
    }

    public void setExtras(@NonNull Map<String, Object> extras) {
        this.extras = extras;
    }

    /**
     * 由子类实现，把{@link InputBean}绑定到{@link #getView()}返回的View，子类需要在此方法中处理组件的UI。
     *
     * @param inputBean 由{@link #setInputBean(InputBean)}传入的{@link InputBean}。
     */
    public abstract void bindInputBean(@NonNull InputBean inputBean);

    @androidx.annotation.CallSuper
    public void attachToFragment(@NonNull Fragment fragment) {
        this.fragment = fragment;
        fragment.getLifecycle().addObserver(this);
    }

    public void setMediaPicker(@NonNull IMediaPicker mediaPicker) {
        this.mediaPicker = mediaPicker;
    }

    /**
     * The bean is stored before bindInputBean runs, so the subclass can also reach it through
     * getInputBean().
     */
    public void setInputBean(@NonNull InputBean inputBean) {
        this.inputBean = inputBean;
        bindInputBean(inputBean);
    }

    @SuppressWarnings("WeakerAccess")
    public void setStateListener(@NonNull ComponentHandler handler) {
        this.stateListener = handler;
    }

    /**
     * 由子类实现，设置子类View中各控件的监听器。
     *
     * @param context 此Context是{@link BaseInputComponent}的构造函数传入的Context的getApplicationContext()结果。
     */
    public abstract void initListeners(@NonNull Context context);

    /**
     * 获取子类的View。
     */
    public abstract View getView();

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    @Keep
    public void onLifecycleResume() {
        onFragmentResume();
    }

    public void onFragmentResume() {

    }

    public void onFragmentPause() {

    }

    public void setKey(@NonNull String key) {
        this.key = key;
    }

    /**
     * 由子类实现，由子类构造各自的View。
     *
     * @param inflater 用于构造View的{@link LayoutInflater}。
     * @param parent   View的父容器。
     */
    public abstract void inflateViews(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent);

    public void setTags(@NonNull String tag, @NonNull String subTag) {
        this.tag = tag;
        this.subTag = subTag;
    }

    public void setActionCallback(@NonNull EditCallback callback) {
        actionCallback = callback;
    }

    public final Context getAppContext() {
        return appContext;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public IMediaPicker getMediaPicker() {
        return mediaPicker;
    }

    public String getKey() {
        return key;
    }

    public short getId() {
        return id;
    }

    public short getSubId() {
        return subId;
    }

    public InputBean getInputBean() {
        return inputBean;
    }

    /**
     * 结合{@link InputBean}中提供的参数，获取一组布尔值，标识各路径是否需要人脸检测。
     *
     * <strong>注意：</strong>有 multiPath 时，布尔值列表的顺序同 multiPath 中的顺序相同。
     *
     * @return 一组布尔值。
     */
    public List<Boolean> getFaceDetectionFlags() {
        List<Boolean> flags = new ArrayList<>();
        // The bean must be set before this is called. Without multiPath entries the list holds one
        // flag for the bean itself, otherwise one flag per entry in multiPath order.
        if (getInputBean().multiPath == null || getInputBean().multiPath.size() <= 0) {
            flags.add(getInputBean().isNeedFaceDetection());
        } else {
            for (InputMultiBean inputMultiBean : getInputBean().multiPath) {
                flags.add(inputMultiBean.isNeedFaceDetection());
            }
        }
        return flags;
    }

    /**
     * 子类实现，返回自身是否已经处理`返回`键。
     */
    public abstract boolean onBackPressed(boolean superResult);

    @SuppressWarnings({"UnusedParameters", "ResultOfMethodCallIgnored"})
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * 以非激活状态把 EditCallback 分发给状态监听器。
     */
    public void deactivate() {
        if (stateListener != null) {
            if (actionCallback != null) {
                actionCallback.onStart();
            }
            stateListener.propagate = false;
            if (actionCallback != null) {
                stateListener.dispatch(this, actionCallback);
            }
        }
    }

    /**
     * set the select data
     */
    public void setSelectData(T data) {
        // Does nothing until setInputBean has been called.
        if(null != inputBean) {
            inputBean.selectData = data;
        }
    }

    /**
     * 显示进度框
     *
     */
    public void showLoading(String msg, DialogInterface.OnCancelListener listener) {
        FragmentActivity activity = getFragment() == null ? null : getFragment().getActivity();
        // The dialog is created only once, while a live activity exists, and its message is set
        // only then. Later calls reuse that first message, and listener is not used.
        if (loadingDialog == null) {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            loadingDialog = new LoadingDialog2();
            loadingDialog.setMessage(msg);
        }

        // A dialog that already exists is shown again only when the fragment still has an
        // activity.
        if (activity != null) {
            loadingDialog.showLoading(activity, "loading progress");
        }
    }

    /**
     * 隐藏进度框
     */
    public void hideLoading() {
        Activity activity = getFragment() == null ? null : getFragment().getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // hide runs only while the dialog reports that it is showing as a dialog.
        if (loadingDialog != null && loadingDialog.getShowsDialog()) {
            loadingDialog.hide();
        }
    }
}

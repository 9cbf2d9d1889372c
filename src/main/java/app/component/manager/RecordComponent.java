/*
 * Base class for record-screen components. The constructor builds the initial state through
 * createState and subscribes the instance to the Sly bus. ComponentManager.register then injects
 * the activity, model, presenter, root view and manager through the setters. The lifecycle and
 * recording hooks are empty defaults. onDestroy unsubscribes the instance and destroys and drops
 * its presenter.
 */
package app.component.manager;

import android.view.View;

import com.bi.baseui.basecomponent.BaseActivity;
import com.bi.minivideo.main.camera.record.model.RecordModel;

import androidx.annotation.CallSuper;

import app.component.core.ComponentBase;
import app.core.main.camera.record.component.record.RecordPresenter;

import tv.athena.core.sly.Sly;

public abstract class RecordComponent<T extends ComponentState> implements ComponentBase {

    public BaseActivity activity;
    public ComponentManager manager;
    public RecordModel recordModel;
    public RecordPresenter controller;
    public View rootView;

    public T state;

    public T getState() {
        return state;
    }

    /**
     * Used as the map key in ComponentManager, so two components returning the same key replace
     * each other.
     */
    public abstract String getKey();

    public void onCreate() {
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public T createState() {
        return null;
    }

    public void onStart() {

    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onStop() {

    }

    /**
     * Subclasses that override this must call super, otherwise they stay subscribed to Sly and
     * their presenter is not destroyed.
     */
    @CallSuper
    public void onDestroy() {
        Sly.Companion.unSubscribe(this);
        // Setting the field to null keeps a second onDestroy on this component from destroying the
        // presenter again.
        if (controller != null) {
            controller.onDestroy();
            controller = null;
        }
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public void setManager(ComponentManager manager) {
        this.manager = manager;
    }

    public void setRecordModel(RecordModel recordModel) {
        this.recordModel = recordModel;
    }

    public void setController(RecordPresenter controller) {
        this.controller = controller;
    }

    public void onRecordStart() {

    }

    public void onRecordPause() {

    }

    public void onRecordResume() {

    }

    public void onRecordStop() {

    }

    public void onClipStart() {
    }

    public void onClipEnd() {

    }

    public void onCapture() {

    }

    public void onPreviewReady() {

    }

    public void onError2() {

    }

    /**
     * Runs before the subclass's field initializers and constructor body. A createState override
     * that reads the subclass's own fields sees their defaults. The manager fields are also still
     * null here.
     */
    public RecordComponent() {
        this.state = createState();
        Sly.Companion.subscribe(this);
    }
}

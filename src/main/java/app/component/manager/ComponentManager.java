package app.component.manager;

import android.view.View;

import com.bi.baseui.basecomponent.BaseActivity;
import com.bi.minivideo.main.camera.record.model.RecordModel;

import app.component.core.ComponentBase;
import app.core.main.camera.record.component.record.RecordPresenter;

import java.util.HashMap;

/**
 * Keeps components by key and injects the shared model, controller, view and activity into each.
 */
public class ComponentManager implements ComponentBase {

    public RecordModel model;
    public RecordPresenter controller;
    public View view;
    public BaseActivity activity;

    public boolean started;

    public HashMap<String, RecordComponent> components = new HashMap<>();
    public boolean ready = false;


    public ComponentManager(RecordModel model, RecordPresenter controller, View view, BaseActivity activity) {
        this.model = model;
        this.controller = controller;
        this.view = view;
        this.activity = activity;
    }

    /**
     * A component with an existing key replaces the earlier one, which does not get onDestroy().
     */
    public void register(RecordComponent component) {
        // getKey() runs before the setters below, so it must not rely on the injected fields.
        components.put(component.getKey(), component);
        component.setManager(this);
        component.setRecordModel(model);
        component.setController(controller);
        component.setActivity(activity);
        component.setRootView(view);
    }

    public void clear() {
        components.clear();
    }

    /**
     * Returns null for an unknown tag, and for every tag after dispatchDestroy().
     */
    public RecordComponent findComponent(String tag) {
        return components.get(tag);
    }

    public RecordComponent getComponent(String tag) {
        return findComponent(tag);
    }

    /**
     * HashMap iteration order is unspecified, so components are not called in registration order.
     * The same holds for every dispatch below.
     */
    public void dispatchCreate() {
        for (RecordComponent component : components.values()) {
            component.onCreate();
        }
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * A component checking isStarted() inside onStart() still sees false.
     */
    public void dispatchStart() {
        for (RecordComponent component : components.values()) {
            component.onStart();
        }
        started = true;
    }

    public void dispatchResume() {
        for (RecordComponent component : components.values()) {
            component.onResume();
        }
    }

    /**
     * Clears the map after destroying the components, but leaves started and ready as they are.
     */
    public void dispatchDestroy() {
        // Registering from inside onDestroy() changes the map mid-loop and throws
        // ConcurrentModificationException.
        for (RecordComponent component : components.values()) {
            component.onDestroy();
        }
        clear();
    }

    public void dispatchPause() {
        for (RecordComponent component : components.values()) {
            component.onPause();
        }
    }

    public void dispatchStop() {
        for (RecordComponent component : components.values()) {
            component.onStop();
        }
    }

    public void dispatchRecordStart() {
        for (RecordComponent component : components.values()) {
            component.onRecordStart();
        }
    }

    public void dispatchRecordPause() {
        for (RecordComponent component : components.values()) {
            component.onRecordPause();
        }
    }

    public void dispatchRecordResume() {
        for (RecordComponent component : components.values()) {
            component.onRecordResume();
        }
    }

    public void dispatchRecordStop() {
        for (RecordComponent component : components.values()) {
            component.onRecordStop();
        }
    }


    public void dispatchClipStart() {
        for (RecordComponent component : components.values()) {
            component.onClipStart();
        }
    }

    public void dispatchClipEnd() {
        for (RecordComponent component : components.values()) {
            component.onClipEnd();
        }
    }

    public void dispatchCapture() {
        for (RecordComponent component : components.values()) {
            component.onCapture();
        }
    }

    public void dispatchPreviewReady() {
        for (RecordComponent component : components.values()) {
            component.onPreviewReady();
        }
    }

    public void dispatchError() {
        for (RecordComponent component : components.values()) {
            component.onError2();
        }
    }

    /**
     * Nothing else in this class changes ready; it stays false until set here.
     */
    public void setReady(boolean ready) {
        this.ready = ready;
    }
}

/*
 * Builds and drives the Lua-described control widgets on the recording screen. It turns template
 * events from the Lua callback manager into views inside three panels taken from the content view.
 * On a template init, every panel is emptied, and each described entry is built by its type string
 * into a DynamicBaseComponent, added to its panel and stored by id in a shared map; later updates
 * change only the enable flag of entries found in that map. View work is posted to a main-looper
 * handler, so inits, adds and updates run in queue order, and each widget reports user input as a
 * JSON string forwarded with the current game id. The class also re-enables record-screen controls
 * through the record model's component manager.
 */
package app.component.core.panel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bi.minivideo.data.core.ISmallVideoCore;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.component.Button;
import com.bi.minivideo.main.camera.component.CheckBox;
import com.bi.minivideo.main.camera.component.DynamicBaseComponent;
import com.bi.minivideo.main.camera.component.EditText;
import com.bi.minivideo.main.camera.component.LuaLinearLayoutPanel;
import com.bi.minivideo.main.camera.component.RadioGroup;
import com.bi.minivideo.main.camera.component.SinglePointComponent;
import com.bi.minivideo.main.camera.component.Slider;
import com.bi.minivideo.main.camera.component.TouchView;
import com.bi.minivideo.main.camera.record.game.compoent.MusicEntryComponent;
import com.bi.minivideo.main.camera.record.lua.LuaCallBackManager;
import com.bi.minivideo.main.camera.record.lua.uitemplate.LuaComponentType;
import com.bi.minivideo.main.camera.record.lua.uitemplate.LuaUITemplateEvent;
import com.bi.minivideo.main.camera.record.lua.uitemplate.LuaUITemplateListener;
import com.bi.minivideo.main.camera.record.model.RecordModel;
import com.yy.mobile.util.StringUtils;

import app.core.main.camera.record.component.record.RecordPresenter;
import app.component.manager.filter.FilterComponent;
import app.component.manager.preview.RecordPreviewComponent;
import app.component.manager.speedbar.SpeedBarComponent;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import tv.athena.core.axis.Axis;
import tv.athena.core.sly.Sly;

/**
 * 录制 Lua 面板控制器
 * 负责录制页面各个面板（右侧、左侧、根面板）的 Lua 模板组件管理
 */
public class RecordLuaPanelController {

    /**
     * Supplies the expression path used for icon and resource paths, the current game id sent with
     * every widget event, the component manager and the record-screen flags that applyRecordState
     * sets.
     */
    public RecordModel recordModel;
    /**
     * Receives every widget event through setGameWithJson.
     */
    public RecordPresenter gameEventSender;
    /**
     * Used only to construct the widget views.
     */
    public Context context;

    // 面板视图
    public LuaLinearLayoutPanel rightPanel;
    public LuaLinearLayoutPanel leftPanel;
    public FrameLayout rootPanel;

    /**
     * Must be non-null when passed in, since the constructor registers templateListener on it
     * straight away.
     */
    public LuaCallBackManager callBackManager;

    /**
     * Maps template id to built widget, so updates can find a widget again by id. The add*
     * builders, the init clear and updateEnable write or read it only from runnables posted to
     * handler.
     */
    public HashMap<Integer, DynamicBaseComponent> components = new HashMap<>();
    /**
     * Bound to the main looper, so each posted build, clear and enable change runs on the UI
     * thread in the order it was posted.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Bridges template events to the panels. Init and destroy defer all their work to handler,
     * while update runs on the caller's thread and posts per-entry changes.
     */
    public LuaUITemplateListener templateListener = new LuaUITemplateListener() {
        @Override
        public void onTemplateInit(LuaUITemplateEvent.TemplateInit templateInit) {
            // Clearing happens inside a posted runnable, so it runs after any earlier queued adds.
            // The adds requested below are queued behind this runnable, so they run on an empty
            // panel set.
            handler.post(() -> {
                if (rootPanel != null) {
                    rootPanel.removeAllViews();
                }
                if (rightPanel != null) {
                    rightPanel.removeAllViews();
                }
                if (leftPanel != null) {
                    leftPanel.removeAllViews();
                }
                // The map is emptied with the views so that ids from the previous template stop
                // receiving enable updates.
                components.clear();
                if (templateInit.rootPanel != null) {
                    for (LuaComponentType component : templateInit.rootPanel) {
                        // addComponent posts again, so these widgets are created after this
                        // runnable ends, in list order: root entries first, then tools, then left.
                        addComponent(component, rootPanel, 0);
                    }
                }
                if (templateInit.toolsPanel != null) {
                    for (LuaComponentType component : templateInit.toolsPanel) {
                        // The tools list fills the right panel and is the only list built with
                        // direction 1; the root and left lists use 0.
                        addComponent(component, rightPanel, 1);
                    }
                }
                if (templateInit.leftPanel != null) {
                    for (LuaComponentType component : templateInit.leftPanel) {
                        addComponent(component, leftPanel, 0);

                    }
                }
            });
        }

        // Only the enable flag of each listed entry is applied. Titles, values or icons in an
        // update are not read here.
        @Override
        public void onTemplateUpdate(LuaUITemplateEvent.TemplateUpdate templateUpdate) {
            if (templateUpdate.rootPanel != null) {
                for (LuaComponentType component : templateUpdate.rootPanel) {
                    updateEnable(component);
                }
            }
            if (templateUpdate.toolsPanel != null) {
                for (LuaComponentType component : templateUpdate.toolsPanel) {
                    updateEnable(component);
                }
            }
            if (templateUpdate.leftPanel != null) {
                for (LuaComponentType component : templateUpdate.leftPanel) {
                    updateEnable(component);
                }
            }

            // Data-event entries are handled the same way as panel entries, matched against the
            // map by id alone.
            if (templateUpdate.dataEvent != null) {
                for (LuaComponentType component : templateUpdate.dataEvent) {
                    updateEnable(component);
                }
            }
        }

        // Removes the views but leaves the components map as it is, so enable updates can still
        // reach the removed widgets until the next init clears the map.
        @Override
        public void onTemplateDestroy(LuaUITemplateEvent.TemplateDestroy event) {
            handler.post(() -> {
                if (rightPanel != null) {
                    rightPanel.removeAllViews();
                }
                if (rootPanel != null) {
                    rootPanel.removeAllViews();
                }
                if (leftPanel != null) {
                    leftPanel.removeAllViews();
                }
            });
        }
    };

    /**
     * The listener is registered before the views are bound. Init and destroy handle the panels
     * only inside posted runnables, so the panels are normally bound by the time that work runs.
     */
    public RecordLuaPanelController(RecordModel recordModel,
                                    RecordPresenter gameEventSender,
                                    LuaCallBackManager callBackManager,
                                    View contentView,
                                    Context context) {
        this.recordModel = recordModel;
        this.gameEventSender = gameEventSender;
        this.callBackManager = callBackManager;
        this.callBackManager.addListener(templateListener);
        this.context = context;

        bindViews(contentView);
        Sly.Companion.subscribe(this);
    }

    /**
     * The layout must contain all three ids, and the right and left views must be
     * LuaLinearLayoutPanel. If either is missing, setting its gravity field throws a
     * NullPointerException.
     */
    public final void bindViews(View contentView) {
        rightPanel = contentView.findViewById(R.id.record_right_panel);
        rightPanel.gravity = Gravity.RIGHT;
        leftPanel = contentView.findViewById(R.id.record_left_panel);
        leftPanel.gravity = Gravity.LEFT;
        rootPanel = contentView.findViewById(R.id.record_root_panel);
    }


    /**
     * Dispatches on the exact, case-sensitive type string. An unknown or null type matches no
     * branch, because "Button".equals(null) is false, so the entry is skipped without error.
     * Direction reaches only Slider, RadioGroup and Text builders.
     */
    public final void addComponent(LuaComponentType componentType, ViewGroup parent, int direction) {
        if ("Button".equals(componentType.component)) {
            postAddButton(componentType, parent);
        } else if ("Slider".equals(componentType.component)) {
            postAddSlider(componentType, parent, direction);
        } else if ("RadioGroup".equals(componentType.component)) {
            postAddRadioGroup(componentType, parent, direction);
        } else if ("TouchView".equals(componentType.component) || "BaseComponent".equals(componentType.component)) {
            postAddTouchView(componentType, parent);
        } else if ("SingleTouch".equals(componentType.component)) {
            postAddSinglePoint(componentType, parent);
        } else if ("Text".equals(componentType.component)) {
            postAddEditText(componentType, parent, direction);
        } else if ("CheckBox".equals(componentType.component)) {
            // The direction argument is accepted here but not passed on to addCheckBox.
            postAddCheckBox(componentType, parent, direction);
        }
    }

    /**
     * Each post wrapper defers its builder to handler, so views are created on the UI thread and
     * in the order addComponent was called.
     */
    public final void postAddButton(LuaComponentType componentType, ViewGroup parent) {
        handler.post(() -> addButton(componentType, parent));
    }

    public final void postAddCheckBox(LuaComponentType componentType, ViewGroup parent, int direction) {
        handler.post(() -> addCheckBox(componentType, parent));
    }

    public final void postAddEditText(LuaComponentType componentType, ViewGroup parent, int direction) {
        handler.post(() -> addEditText(componentType, direction, parent));
    }

    public final void postAddRadioGroup(LuaComponentType componentType, ViewGroup parent, int direction) {
        handler.post(() -> addRadioGroup(componentType, direction, parent));
    }

    public final void postAddSinglePoint(LuaComponentType componentType, ViewGroup parent) {
        handler.post(() -> addSinglePoint(componentType, parent));
    }

    public final void postAddSlider(LuaComponentType componentType, ViewGroup parent, int direction) {
        handler.post(() -> addSlider(componentType, direction, parent));
    }

    public final void postAddTouchView(LuaComponentType componentType, ViewGroup parent) {
        handler.post(() -> addTouchView(componentType, parent));
    }

    /**
     * Built into whichever parent is given, but its target is always rootPanel.
     */
    private void addSinglePoint(LuaComponentType componentType, ViewGroup parent) {
        SinglePointComponent singlePoint = new SinglePointComponent(context);
        singlePoint.setDisableIconUrl(resolveIconUrl(componentType.disableIcon));
        singlePoint.setNormalIconUrl(resolveIconUrl(componentType.normalIcon));
        singlePoint.setHighlightIconUrl(resolveIconUrl(componentType.highlightIcon));
        singlePoint.setEffectKey(componentType.effectKey);
        singlePoint.id = componentType.id;
        singlePoint.setEnable(componentType.enable);
        singlePoint.setTitle(componentType.title);
        singlePoint.setValueType(componentType.valueType);
        singlePoint.setMaxValues(componentType.maxValue);
        singlePoint.setMinValues(componentType.minValue);
        singlePoint.setTarget(rootPanel);
        singlePoint.setOnEventCallback(msg -> sendSinglePointEvent(msg));
        parent.addView(singlePoint);
        // A duplicate id overwrites the earlier map entry. The earlier view stays in its parent
        // but no longer gets enable updates.
        components.put(componentType.id, singlePoint);
    }

    /**
     * Only this builder sets an initial value and a direction on top of the shared icon, title and
     * range setup.
     */
    private void addSlider(LuaComponentType componentType, int direction, ViewGroup parent) {
        Slider slider = new Slider(context);
        slider.id = componentType.id;
        slider.setDisableIconUrl(resolveIconUrl(componentType.disableIcon));
        slider.setNormalIconUrl(resolveIconUrl(componentType.normalIcon));
        slider.setHighlightIconUrl(resolveIconUrl(componentType.highlightIcon));
        slider.setTitle(componentType.title);
        slider.setValueType(componentType.valueType);
        slider.setMaxValues(componentType.maxValue);
        slider.setMinValues(componentType.minValue);
        slider.setValue(componentType.value);
        slider.setDirection(direction);
        slider.setEnable(componentType.enable);
        slider.setOnEventCallback(msg -> sendSliderEvent(msg));
        parent.addView(slider);
        // The listener is attached after addView; each button click may reset the other sliders.
        slider.setOnButtonClickListener(() -> resetOtherSliders(slider));
        components.put(componentType.id, slider);
    }

    /**
     * Acts only when the clicked slider is checked after the click. It then calls reset on every
     * other Slider in the map, whatever panel holds it, and leaves non-slider components alone.
     */
    private void resetOtherSliders(Slider slider) {
        if(!slider.checked){
            return;
        }
        for (DynamicBaseComponent component : components.values()) {
            if (component instanceof Slider && !component.equals(slider)) {
                component.reset();
            }
        }
    }

    /**
     * The root path is the expression directory, and the selector items are passed through
     * unchanged.
     */
    private void addRadioGroup(LuaComponentType componentType, int direction, ViewGroup parent) {
        RadioGroup radioGroup = new RadioGroup(context);
        radioGroup.id = componentType.id;
        radioGroup.setDisableIconUrl(resolveIconUrl(componentType.disableIcon));
        radioGroup.setNormalIconUrl(resolveIconUrl(componentType.normalIcon));
        radioGroup.setHighlightIconUrl(resolveIconUrl(componentType.highlightIcon));
        radioGroup.setRootPath(getExpressionDir());
        radioGroup.setSeleters(componentType.items);
        radioGroup.setTitle(componentType.title);
        radioGroup.setEnable(componentType.enable);
        radioGroup.setDirection(direction);
        radioGroup.setOnEventCallback(msg -> sendRadioEvent(msg));
        parent.addView(radioGroup);
        components.put(componentType.id, radioGroup);
    }

    /**
     * No id, icon, title or enable state is set on this view. It is still stored under the
     * template id, so enable updates do reach it.
     */
    private void addTouchView(LuaComponentType componentType, ViewGroup parent) {
        DynamicBaseComponent touchView = new TouchView(context);
        touchView.setValueType(componentType.valueType);
        touchView.setMaxValues(componentType.maxValue);
        touchView.setMinValues(componentType.minValue);
        touchView.setOnEventCallback(msg -> sendTouchEvent(msg));
        parent.addView(touchView);
        components.put(componentType.id, touchView);
    }

    private void addButton(LuaComponentType componentType, ViewGroup parent) {
        DynamicBaseComponent buttonView = new Button(context);
        buttonView.id = componentType.id;
        buttonView.setDisableIconUrl(resolveIconUrl(componentType.disableIcon));
        buttonView.setNormalIconUrl(resolveIconUrl(componentType.normalIcon));
        buttonView.setHighlightIconUrl(resolveIconUrl(componentType.highlightIcon));
        buttonView.setTitle(componentType.title);
        buttonView.setEnable(componentType.enable);
        buttonView.setOnEventCallback(msg -> sendButtonEvent(msg));
        parent.addView(buttonView);
        components.put(componentType.id, buttonView);
    }

    /**
     * Value is applied last, after the event callback and range are set.
     */
    private void addCheckBox(LuaComponentType componentType, ViewGroup parent) {
        CheckBox checkbox = new CheckBox(context);
        checkbox.id = componentType.id;
        checkbox.setDisableIconUrl(resolveIconUrl(componentType.disableIcon));
        checkbox.setNormalIconUrl(resolveIconUrl(componentType.normalIcon));
        checkbox.setHighlightIconUrl(resolveIconUrl(componentType.highlightIcon));
        checkbox.setTitle(componentType.title);
        checkbox.setEnable(componentType.enable);
        checkbox.setEffectKey(componentType.effectKey);
        checkbox.setMaxValues(componentType.maxValue);
        checkbox.setMinValues(componentType.minValue);
        checkbox.setOnEventCallback(msg -> sendCheckBoxEvent(msg));
        checkbox.setValue(componentType.value);
        parent.addView(checkbox);
        components.put(componentType.id, checkbox);
    }

    /**
     * Icon paths are built by plain concatenation rather than resolveIconUrl, so an empty or null
     * name is not passed through unchanged. A null name becomes the directory followed by the text
     * null.
     */
    private void addEditText(LuaComponentType componentType, int direction, ViewGroup parent) {
        EditText editText = new EditText(context);
        editText.id = componentType.id;
        editText.setDisableIconUrl(getExpressionDir() + componentType.disableIcon);
        editText.setNormalIconUrl(getExpressionDir() + componentType.normalIcon);
        editText.setHighlightIconUrl(getExpressionDir() + componentType.highlightIcon);
        editText.setEffectKey(componentType.effectKey);
        editText.setValueType(componentType.valueType);
        editText.setTitle(componentType.title);
        editText.setText(componentType.value);
        editText.setHint(componentType.hint);
        editText.setDirection(direction);
        editText.setOnEventCallback(msg -> sendEditTextEvent(msg));
        parent.addView(editText);
        components.put(componentType.id, editText);
    }

    /**
     * Returns the folder that holds the expression file, with a trailing slash. For example, an
     * expression path of /x/game/main.lua gives /x/game/. A path with no parent gives null/, and a
     * null expression path throws in the File constructor.
     */
    public final String getExpressionDir() {
        return new File(recordModel.mExpressionPath).getParent()
                + "/";
    }

    /**
     * 解析控件图标 URL：
     * - 若 iconName 为空，则原样返回；
     * - 否则补全表情目录前缀。
     */
    public final String resolveIconUrl(String iconName) {
        if (StringUtils.isEmpty(iconName)) {
            return iconName;
        }
        // With the directory /x/game/ and the name btn.png, the result is /x/game/btn.png.
        return getExpressionDir() + iconName;
    }

    /**
     * Each send method forwards the widget's JSON unchanged. The game id is read when the event
     * fires, not when the widget was built.
     */
    private void sendButtonEvent(String json) {
        gameEventSender.setGameWithJson(recordModel.currentGameID, json);
    }

    private void sendSinglePointEvent(String json) {
        gameEventSender.setGameWithJson(recordModel.currentGameID, json);
    }

    private void sendEditTextEvent(String json) {
        gameEventSender.setGameWithJson(recordModel.currentGameID, json);
    }

    private void sendCheckBoxEvent(String json) {
        gameEventSender.setGameWithJson(recordModel.currentGameID, json);
    }

    private void sendSliderEvent(String json) {
        gameEventSender.setGameWithJson(recordModel.currentGameID, json);
    }

    private void sendRadioEvent(String json) {
        gameEventSender.setGameWithJson(recordModel.currentGameID, json);
    }

    private void sendTouchEvent(String json) {
        gameEventSender.setGameWithJson(recordModel.currentGameID, json);
    }

    /**
     * The nested post exists because an init queues its adds from inside its own posted runnable.
     * A single post made during that queue could run before those adds and miss the new ids; the
     * inner post lands behind them.
     */
    public final void updateEnable(final LuaComponentType componentType) {
        // The component is looked up and the enable flag applied on the main thread, behind any
        // adds already queued by a template init. An id with no built component is skipped silently.
        handler.post(() -> handler.post(() -> {
            final DynamicBaseComponent component = components.get(componentType.id);
            if (component != null) {
                component.setEnable(componentType.enable);
            }
        }));
    }

    public void onResume() {

    }

    public void onPause() {

    }

    /**
     * Passing null clears every pending runnable on handler, including queued builds, enable
     * updates and musicRefreshTask. The Sly subscription is then dropped.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        Sly.Companion.unSubscribe(this);
    }

    /**
     * Only the right panel's views are removed; the map keeps every entry, including those whose
     * views were just removed.
     */
    public void resetPanels() {
        if (rightPanel != null) {
            rightPanel.removeAllViews();
        }
        applyRecordState();
    }

    /**
     * Calls reset on every widget still in the map, whether or not it is still attached to a
     * panel.
     */
    public void resetAll() {
        for (DynamicBaseComponent component : components.values()) {
            component.reset();
        }
    }

    /**
     * Removes only the delayed music refresh. Queued widget builds and updates stay pending.
     */
    public void cancelPendingTasks() {
        handler.removeCallbacks(musicRefreshTask);
    }

    /**
     * Held in one field because removeCallbacks matches the exact Runnable instance passed to
     * postDelayed.
     */
    public Runnable musicRefreshTask = () -> refreshMusicEntry();

    /**
     * Re-enables the capture, touch, focus, music, preview and duration flags and the speed,
     * preview and filter components. The music, preview and filter components are looked up
     * without null checks, so they must be registered once the speed bar is.
     */
    public void applyRecordState() {
            // With no speed bar registered, the method returns before any flag changes, leaving
            // the record state exactly as it was.
            if (recordModel.recordComponentManager.findComponent("SpeedBarComponent") == null) {
                return;
            }
            ((SpeedBarComponent) recordModel.recordComponentManager.findComponent("SpeedBarComponent")).enableAllSpeeds();
            recordModel.captureBtnEnable = true;
            recordModel.captureBtnEnableHint = "";
            recordModel.touchEnable = true;
            recordModel.focusEnable = true;
            recordModel.musicBtnEnable = true;
            recordModel.previewBtnEnable = true;
            // While an expression is still processing, the music refresh is delayed by 1500 ms and
            // the processing flag is cleared at once. Otherwise the refresh happens immediately.
            if (recordModel.isExpressionProcessing) {
                handler.postDelayed(musicRefreshTask, 1500);
                recordModel.isExpressionProcessing = false;
            } else {
                ((MusicEntryComponent) recordModel.recordComponentManager.findComponent("MusicEntryComponent")).refreshMusic();
            }
            // Only when the core service reports zero or fewer break points is preview re-enabled
            // and both tab selections reset to 0.
            if (Axis.Companion.getService(ISmallVideoCore.class).getRecordBreakPoints() <= 0) {
                ((RecordPreviewComponent) recordModel.recordComponentManager.findComponent("RecordPreviewComponent")).setPreviewEnable(true);
                recordModel.tempSelectedTabInEP = 0;
                recordModel.selectedTabInEP = 0;
            }
            // The filter is then enabled with an empty completion callback.
            recordModel.captureMaxTimeEnable = true;
            ((FilterComponent) recordModel.recordComponentManager.findComponent("RecordFilterComponent")).setFilterEnabled(true, () -> { });
    }

    /**
     * Every link is null-checked, since this runs 1500 ms later, when the model or its components
     * may no longer be in place.
     */
    private void refreshMusicEntry() {
        if (recordModel != null && recordModel.recordComponentManager != null && recordModel.recordComponentManager.findComponent("MusicEntryComponent") != null) {
            ((MusicEntryComponent) recordModel.recordComponentManager.findComponent("MusicEntryComponent")).refreshMusic();
        }
    }


}

package camera.dynamic.config;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bi.minivideo.main.camera.component.Button;
import com.bi.minivideo.main.camera.component.CheckBox;
import com.bi.minivideo.main.camera.component.ColorSlider;
import com.bi.minivideo.main.camera.component.DynamicBaseComponent;
import com.bi.minivideo.main.camera.component.DynamicBaseComponent.OnConfigCallback;
import com.bi.minivideo.main.camera.component.EditText;
import com.bi.minivideo.main.camera.component.FontEditText;
import com.bi.minivideo.main.camera.component.LuaLinearLayoutPanel;
import com.bi.minivideo.main.camera.component.RadioGroup;
import com.bi.minivideo.main.camera.component.SinglePointComponent;
import com.bi.minivideo.main.camera.component.Slider;
import com.bi.minivideo.main.camera.component.TouchView;
import com.bi.minivideo.main.camera.component.WebIcon;
import com.bi.minivideo.main.camera.edit.model.LocalEffectItem;
import com.bi.minivideo.main.camera.record.lua.uitemplate.LuaComponentType;
import com.bi.minivideo.main.camera.record.lua.uitemplate.LuaUITemplateEvent;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.http.DiskCache;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.FileUtil;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.MLog;

import androidx.annotation.NonNull;

import app.core.naming.FileCopyUtil;
import app.gson.GsonUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import web.globalres.GlobalResourceProvider;
import web.globalres.WebGlobalResource;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds components from an effect's UI config JSON into the root, tools and left panels. It
 * reuses components through componentPool and then applies web global resources to them.
 */
public class DynamicUiConfigParser {
    private static final String TAG = "DynamicUiConfigParser";

    public LuaLinearLayoutPanel leftPanel;
    public LuaLinearLayoutPanel toolsPanel;
    public ViewGroup rootPanel;
    public Context context;
    public String rootDir;
    public OnConfigCallback configCallback;
    /**
     * 当前的Effect, 当需要获取全局资源的信息时使用
     */
    public LocalEffectItem currentEffect;
    public List<DynamicBaseComponent> components = new ArrayList<>();
    //页面组件 复用池
    public DynamicComponentPool componentPool = new DynamicComponentPool();

    /**
     * sCustomText is static, so creating a parser clears text held for any earlier parser too.
     */
    public DynamicUiConfigParser() {
        FontEditText.sCustomText.clear();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setLeftPanel(LuaLinearLayoutPanel leftPanel) {
        this.leftPanel = leftPanel;
    }

    public void setToolsPanel(LuaLinearLayoutPanel toolsPanel) {
        this.toolsPanel = toolsPanel;
    }

    public void setRootPanel(ViewGroup viewGroup) {
        this.rootPanel = viewGroup;
    }

    /**
     * Empties only the pool. Components currently listed in components and shown on the panels
     * stay.
     */
    public void releaseComponents() {
        componentPool.clear();
    }

    /**
     * 解析UIConfig 并且添加到UI中去
     *
     * @param luaEffect 解析和添加UIConfig的effect
     * @param callback 组件点击各种事件的回调处理
     */
    public void parseUiConfig(@NonNull final LocalEffectItem luaEffect, final OnConfigCallback callback) {
        // luaEffect is read at once, so it must not be null. An empty uiConfigPath only logs, and
        // callback is never called.
        if (TextUtils.isEmpty(luaEffect.uiConfigPath)) {
            MLog.error(TAG, "parse jsonPath is empty");
            return;
        }

        // Order matters: the template is loaded, then callback, currentEffect and rootDir are set,
        // and only then are components added. resolvePath depends on rootDir being set by then. An
        // exception at any step goes to onParseError.
        Observable.just(luaEffect)
            .doOnNext(localEffectItem -> loadTemplateData(luaEffect, localEffectItem))
            .subscribeOn(Schedulers.io())
            .doOnNext(localEffectItem -> prepareParse(callback, luaEffect, localEffectItem))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(parsedItem -> addComponentsFromTemplate(parsedItem),
                throwable -> onParseError(throwable));
    }

    /**
     * The callback fires only when at least one WebIcon had a resource, which is also when the
     * effect directory was copied.
     */
    private void onGlobalResourcesReplaced(boolean unzipNewFile, List<GlobalResourceProvider> resources) throws Exception {
        MLog.warn(TAG, "Replace Global Web Resource Success!");
        if (unzipNewFile) {
            OnConfigCallback callback = this.configCallback;
            if (callback != null) {
                callback.onChangeWebResourceFile();
            }
        }
    }

    /**
     * 如果之前初始化过了  那么将不会再读取了
     */
    private void loadTemplateData(LocalEffectItem effect, LocalEffectItem localEffectItem) throws Exception {
        // Template data is cached on the item, so parsing the same item again does not reread the
        // JSON file.
        if (localEffectItem.mTemplateData == null) {
            localEffectItem.mTemplateData = readTemplateInit(effect);
            MLog.info(TAG, "Read Effect Init File Success");
        } else {
            MLog.info(TAG, "Skip read Effect File!");
        }
    }

    private void prepareParse(OnConfigCallback callback, LocalEffectItem luaEffect, LocalEffectItem localEffectItem) throws Exception {
        this.configCallback = callback;
        this.currentEffect = localEffectItem;
        // Example: uiConfigPath "/a/b/ui.json" gives rootDir "/a/b/".
        rootDir = new File(luaEffect.uiConfigPath).getParent() + "/";
    }

    private void addComponentsFromTemplate(LocalEffectItem parsedItem) throws Exception {
        MLog.info(TAG, "Start Add Lua Components");
        applyTemplate(parsedItem);
        MLog.info(TAG, "Add Lua Components Finish!!");
        //先把页面控件加上, 再去加载远程的图标/全局资源
        replaceGlobalWebResources();
        // Runs after the web resource chain is started. onWebResourcesReady, not this call, marks
        // the point where WebIcon resources have been applied.
        configCallback.onShowGuide();
    }

    /**
     * Can run after applyTemplate has added only some components. removeAllComponents needs
     * rootPanel, leftPanel and toolsPanel to be set.
     */
    private void onParseError(Throwable t) throws Exception {
        removeAllComponents();
        currentEffect = null;
        configCallback = null;
        MLog.error(TAG, "parseUiConfig Error!", t);
    }

    /**
     * 更改effectItem 的 effectPath
     */
    public static List<GlobalResourceProvider> changeEffectDir(File originDir, File webCacheDir, LocalEffectItem effectItem,
                                                        File effectDir, List<GlobalResourceProvider> webResources, Boolean changed) throws Exception {
        // Example: effectDir "/u/pack/fx" with webCacheDir "/cache/pack_1234" gives effectPath
        // "/cache/pack_1234/fx". When changed is false, effectPath is left as is.
        if (changed) {
            //复制原目录到新的缓存目录
            FileCopyUtil.copyDir(originDir.getAbsolutePath(), webCacheDir.getAbsolutePath());

            effectItem.effectPath = new File(webCacheDir, effectDir.getName()).getAbsolutePath();
            MLog.info(TAG, "Changed EffectItem dir:%s", effectItem.effectPath);
        } else {
            MLog.info(TAG, "Need Not changed effect DIR!", effectItem.effectPath);
        }
        return webResources;
    }

    /**
     * Null or empty paths are returned as they are, so an unset icon does not turn into rootDir.
     * No separator is added. Example: "icon.png" with rootDir "/a/b/" gives "/a/b/icon.png".
     */
    public final String resolvePath(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return filePath;
        }
        return rootDir + filePath;
    }

    /**
     * The top level of the file must be a JSON object, or getAsJsonObject throws. The reader is
     * closed even when parsing fails.
     */
    public final LuaUITemplateEvent.TemplateInit readTemplateInit(LocalEffectItem item) throws IOException {
        MLog.info(TAG, "Read Effect Init File");
        File json = new File(item.uiConfigPath);
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(json);
            JsonObject jsonObject = new JsonParser().parse(fileReader).getAsJsonObject();
            return GsonUtil.fromJson(jsonObject.toString(), LuaUITemplateEvent.TemplateInit.class);
        } finally {
            FileUtil.safeClose(fileReader);
        }
    }

    /**
     * Components go back into the pool before the list is cleared. A FontEditText sits in
     * rootPanel's parent rather than in a panel, so only recycle() detaches it. The removeAllViews
     * calls do not reach it.
     */
    public void removeAllComponents() {
        for (DynamicBaseComponent component : components) {
            componentPool.recycle(component);
        }
        components.clear();
        rootPanel.removeAllViews();
        leftPanel.removeAllViews();
        toolsPanel.removeAllViews();
        MLog.info(TAG, "Remove All components");
    }

    /**
     * 根据全局资源键替换全局资源
     * WebIcon 的资源异步一次性更新
     */
    public final void replaceGlobalWebResources() {
        // Taken into a local so the later steps keep using this effect even if currentEffect
        // changes meanwhile.
        final LocalEffectItem effect = currentEffect;
        if (effect == null) {
            return;
        }
        List<GlobalResourceProvider> globalResources = effect.getGlobalResources();
        if (globalResources == null || globalResources.isEmpty()) {
            MLog.info(TAG, "No Need Replace Web Global Resource!");
            return;
        }
        List<GlobalResourceProvider> webGlobalResources = new ArrayList<>();
        boolean unzipNewFile = false;
        // Resources with no value yet are skipped. Non-WebIcon resources are updated right away.
        // WebIcons are held back until after the directory step.
        for (GlobalResourceProvider resource : globalResources) {
            String key = resource.getGlobalResourceKey();
            Object globalResource = WebGlobalResource.getInstance().getResource(key);
            if (globalResource == null) {
                continue;
            }
            if (resource instanceof WebIcon) {
                unzipNewFile = true;
                webGlobalResources.add(resource);
            } else {
                resource.updateGlobalResource(effect, globalResource);
            }
        }
        File effectDir = new File(effect.effectPath);
        File originDir = new File(effect.unzipPath);
        // Returning here leaves the non-WebIcon updates above already applied.
        if (!originDir.exists()) {
            MLog.error(TAG, "replaceGlobalWebResource effectDir == null, effectPath=" + effect.effectPath);
            return;
        }
        File evilResourcesRootDir = DiskCache.getCacheDir(BasicConfig.getInstance().getAppContext(), "bi/.effect/web_effect");
        // Each call gets a fresh directory, for example "pack_1234" for unzip dir "pack", so an
        // earlier copy is never overwritten.
        final File webCacheDir = new File(evilResourcesRootDir, originDir.getName() + "_" + System.currentTimeMillis());
        final boolean finalUnzipNewFile = unzipNewFile;
        // The chain runs even with no WebIcons. Then no copy is made, the list is empty and no
        // ready callback fires. Failures are only logged.
        Observable.just(unzipNewFile)
            .observeOn(Schedulers.io())
            .map(new ResourceReplaceFunction(originDir, webCacheDir, effect, effectDir, webGlobalResources))
            .flatMapIterable(ListToIterableFunction.instance)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(resource -> {
                // Looked up again rather than reusing the earlier value. A resource that is
                // missing now is skipped with a warning while the others still update.
                Object globalResource = WebGlobalResource.getInstance().getResource(resource.getGlobalResourceKey());
                if (globalResource == null) {
                    MLog.warn(TAG, "Failed to fetch global Resource %s", resource.getGlobalResourceKey());
                    return;
                }
                MLog.info(TAG, "Update Resource %s -> %s ", resource.getGlobalResourceKey(), globalResource);
                resource.updateGlobalResource(effect, globalResource);
            })
            .toList()
            .subscribe(resources -> onGlobalResourcesReplaced(finalUnzipNewFile, resources),
                throwable -> MLog.warn(TAG, "Replace Global Web Resources Failed %s", Log.getStackTraceString(throwable)));
    }

    /**
     * Resets only components tracked in components, not pooled ones.
     */
    public void resetComponents() {
        for (DynamicBaseComponent component : components) {
            component.reset();
        }
    }

    /**
     * 如果需要全局属性 需要先添加到列表中
     */
    public final void registerGlobalResource(GlobalResourceProvider webResource) {
        // Requires currentEffect to be set. Resources without a key are ignored.
        if (webResource != null && !TextUtils.isEmpty(webResource.getGlobalResourceKey())) {
            MLog.info(TAG, "Add Global Resource %s", webResource);
            currentEffect.addGlobalResource(webResource);
        }
    }

    /**
     * 按照模板来创建自定义的original ui
     *
     * @param curEffectItem 当前背景选择的特效
     */
    public final void applyTemplate(LocalEffectItem curEffectItem) {
        // mTemplateData must already be loaded; it is dereferenced without a check.
        LuaUITemplateEvent.TemplateInit templateInit = curEffectItem.mTemplateData;

        //清空全局变量
        curEffectItem.clearGlobalCmd();

        //先删除原先过去的内容
        removeAllComponents();

        // Keys are joined in panel order: root, tools, left. For example, keys "a" and "b" give
        // "a_b_", which is trimmed to "a_b" below.
        StringBuilder effectKeySb = new StringBuilder();
        List<LuaComponentType> rootPanels = templateInit.rootPanel;
        if (rootPanels != null && !rootPanels.isEmpty()) {
            for (LuaComponentType componentType : rootPanels) {
                // Root and left panel components get direction 0, tools panel components get 1.
                final int direction = 0;
                addComponent(componentType, rootPanel, direction);
                effectKeySb.append(componentType.effectKey).append("_");
            }
        }
        List<LuaComponentType> panels = templateInit.toolsPanel;
        if (panels != null && !panels.isEmpty()) {
            for (LuaComponentType componentType : panels) {
                final int direction = 1;
                addComponent(componentType, toolsPanel, direction);
                effectKeySb.append(componentType.effectKey).append("_");
            }
        }

        List<LuaComponentType> leftPanels = templateInit.leftPanel;
        // INVISIBLE hides an empty left panel but keeps its layout space.
        if (!FP.empty(leftPanels)) {
            leftPanel.setVisibility(View.VISIBLE);
            for (LuaComponentType componentType : leftPanels) {
                final int direction = 0;
                addComponent(componentType, leftPanel, direction);
                effectKeySb.append(componentType.effectKey).append("_");
            }
        } else {
            leftPanel.setVisibility(View.INVISIBLE);
        }

        // Drops only the trailing "_". An empty builder stays empty.
        if (effectKeySb.length() > 0) {
            effectKeySb.deleteCharAt(effectKeySb.length() - 1);
        }

        // These four values are always overwritten. exclusiveTag, signColor and signIconPath keep
        // their old values when the template leaves them empty.
        curEffectItem.limitCount = templateInit.limitCount;
        curEffectItem.durationMS = templateInit.durationMS;
        curEffectItem.fadeoutDuration = templateInit.fadeoutDuration;
        curEffectItem.globalEffect = templateInit.globalEffect;
        if (!StringUtils.isEmpty(templateInit.exclusiveTag)) {
            curEffectItem.exclusiveTag = templateInit.exclusiveTag;
        }

        if (!StringUtils.isEmpty(templateInit.thumbColor)) {
            // An unparsable color is only logged, and signColor keeps its previous value.
            try {
                //UI上的颜色设置
                curEffectItem.signColor = Color.parseColor(templateInit.thumbColor);
            } catch (IllegalArgumentException e) {
                MLog.error(TAG, "parseUiConfig parseColor error, thumbColor=" + templateInit.thumbColor);
            }
        }
        if (!StringUtils.isEmpty(templateInit.thumbImage)) {
            curEffectItem.signIconPath = rootDir + templateInit.thumbImage;
        }
    }

    /**
     * Names are matched exactly and are case-sensitive. An unknown name or an unparsable Web
     * component adds nothing and raises no error.
     */
    public final void addComponent(LuaComponentType componentType, ViewGroup viewGroup, int direction) {
        if ("Button".equals(componentType.component)) {
            addButton(componentType, viewGroup);
        } else if ("Slider".equals(componentType.component)) {
            addSlider(componentType, viewGroup, direction);
        } else if ("RadioGroup".equals(componentType.component)) {
            addRadioGroup(componentType, viewGroup, direction);
        } else if ("TouchView".equals(componentType.component)) {
            addTouchView(componentType, viewGroup);
        } else if ("SingleTouch".equals(componentType.component)) {
            addSinglePointComponent(componentType, viewGroup);
        } else if ("ColorSlider".equals(componentType.component)) {
            addColorSlider(componentType, viewGroup, direction);
        } else if ("CheckBox".equals(componentType.component)) {
            addCheckBox(componentType, viewGroup, direction);
        } else if ("Text".equals(componentType.component)) {
            addEditText(componentType, viewGroup, direction);
        } else if ("FontText".equals(componentType.component)) {
            addFontEditText(componentType, viewGroup);
        } else if ("Web".equals(componentType.component)) {
            LuaUITemplateEvent.WebComponent webComponent = LuaUITemplateEvent.WebComponent.parseComponent(componentType);
            if (webComponent == null) {
                return;
            }
            addWebIcon(webComponent, viewGroup, direction);
        }
    }

    /**
     * Registered as a global resource so that replaceGlobalWebResources will find it later. This
     * needs currentEffect to be set.
     */
    public final void addWebIcon(LuaUITemplateEvent.WebComponent componentType, ViewGroup viewGroup, int direction) {
        WebIcon webIcon = obtainComponent(WebIcon.class);
        webIcon.id = componentType.id;
        webIcon.setDisableIconUrl(resolvePath(componentType.disableIcon));
        webIcon.setNormalIconUrl(resolvePath(componentType.normalIcon));
        webIcon.setHighlightIconUrl(resolvePath(componentType.highlightIcon));
        webIcon.setValueType(componentType.valueType);
        webIcon.setTitle(componentType.title);
        webIcon.setUrl(componentType.url);
        webIcon.setOnConfigCallback(configCallback);
        webIcon.setCmd(componentType.webCMD);
        webIcon.setCurEffectItem(currentEffect);
        webIcon.componentType = componentType.component;
        viewGroup.addView(webIcon);
        registerGlobalResource(webIcon);
        components.add(webIcon);
    }

    public final void addButton(LuaComponentType componentType, ViewGroup viewGroup) {
        Button button = obtainComponent(Button.class);
        button.id = componentType.id;
        button.setDisableIconUrl(resolvePath(componentType.disableIcon));
        button.setNormalIconUrl(resolvePath(componentType.normalIcon));
        button.setHighlightIconUrl(resolvePath(componentType.highlightIcon));
        button.setTitle(componentType.title);
        button.setEnable(componentType.enable);
        button.setEffectKey(componentType.effectKey);
        button.setOnConfigCallback(configCallback);
        button.componentType = componentType.component;
        viewGroup.addView(button);
        components.add(button);
    }

    public final void addTouchView(LuaComponentType componentType, ViewGroup viewGroup) {
        TouchView touchView = obtainComponent(TouchView.class);
        touchView.setValueType(componentType.valueType);
        touchView.setMaxValues(componentType.maxValue);
        touchView.setMinValues(componentType.minValue);
        touchView.setEffectKey(componentType.effectKey);
        touchView.setOnConfigCallback(configCallback);
        touchView.componentType = componentType.component;
        viewGroup.addView(touchView);
        components.add(touchView);
    }

    public final void addSlider(LuaComponentType componentType, ViewGroup viewGroup, int direction) {
        Slider slider = obtainComponent(Slider.class);
        slider.id = componentType.id;
        slider.setDisableIconUrl(resolvePath(componentType.disableIcon));
        slider.setNormalIconUrl(resolvePath(componentType.normalIcon));
        slider.setHighlightIconUrl(resolvePath(componentType.highlightIcon));
        slider.setTitle(componentType.title);
        slider.setEnable(componentType.enable);
        slider.setEffectKey(componentType.effectKey);
        slider.setValueType(componentType.valueType);
        slider.setMaxValues(componentType.maxValue);
        slider.setMinValues(componentType.minValue);
        slider.setValue(componentType.value);
        slider.setDirection(direction);
        slider.setOnConfigCallback(configCallback);
        slider.componentType = componentType.component;
        viewGroup.addView(slider);
        components.add(slider);
    }

    public final void addSinglePointComponent(LuaComponentType componentType, ViewGroup viewGroup) {
        SinglePointComponent singleTouch = obtainComponent(SinglePointComponent.class);
        singleTouch.setDisableIconUrl(resolvePath(componentType.disableIcon));
        singleTouch.setNormalIconUrl(resolvePath(componentType.normalIcon));
        singleTouch.setHighlightIconUrl(resolvePath(componentType.highlightIcon));
        singleTouch.setEffectKey(componentType.effectKey);
        singleTouch.id = componentType.id;
        singleTouch.setEnable(componentType.enable);
        singleTouch.setTitle(componentType.title);
        singleTouch.setValueType(componentType.valueType);
        singleTouch.setMaxValues(componentType.maxValue);
        singleTouch.setMinValues(componentType.minValue);
        // The single-touch component is tied to rootPanel, whichever panel it is placed in.
        singleTouch.setTarget(rootPanel);
        singleTouch.setOnConfigCallback(configCallback);
        singleTouch.componentType = componentType.component;
        viewGroup.addView(singleTouch);
        components.add(singleTouch);
    }

    public final void addRadioGroup(LuaComponentType componentType, ViewGroup viewGroup, int direction) {
        RadioGroup radioGroup = obtainComponent(RadioGroup.class);
        radioGroup.id = componentType.id;
        radioGroup.setRootPath(rootDir);
        radioGroup.setDisableIconUrl(resolvePath(componentType.disableIcon));
        radioGroup.setNormalIconUrl(resolvePath(componentType.normalIcon));
        radioGroup.setHighlightIconUrl(resolvePath(componentType.highlightIcon));
        radioGroup.setSeleters(componentType.items);
        radioGroup.setTitle(componentType.title);
        radioGroup.setEnable(componentType.enable);
        radioGroup.setEffectKey(componentType.effectKey);
        radioGroup.setValueType(componentType.valueType);
        radioGroup.setDirection(direction);
        radioGroup.setOnConfigCallback(configCallback);
        radioGroup.componentType = componentType.component;
        viewGroup.addView(radioGroup);
        components.add(radioGroup);
    }

    public final void addColorSlider(LuaComponentType componentType, ViewGroup viewGroup, int direction) {
        ColorSlider colorSlider = obtainComponent(ColorSlider.class);
        colorSlider.id = componentType.id;
        colorSlider.setDisableIconUrl(resolvePath(componentType.disableIcon));
        colorSlider.setNormalIconUrl(resolvePath(componentType.normalIcon));
        colorSlider.setHighlightIconUrl(resolvePath(componentType.highlightIcon));
        colorSlider.setTitle(componentType.title);
        colorSlider.setEnable(componentType.enable);
        colorSlider.setEffectKey(componentType.effectKey);
        colorSlider.setMaxValues(componentType.maxValue);
        colorSlider.setMinValues(componentType.minValue);
        colorSlider.setValue(componentType.value);
        colorSlider.setDirection(direction);
        colorSlider.setOnConfigCallback(configCallback);
        colorSlider.componentType = componentType.component;
        viewGroup.addView(colorSlider);
        components.add(colorSlider);
    }

    public final void addCheckBox(LuaComponentType componentType, ViewGroup viewGroup, int direction) {
        CheckBox checkBox = obtainComponent(CheckBox.class);
        checkBox.id = componentType.id;
        checkBox.setDisableIconUrl(resolvePath(componentType.disableIcon));
        checkBox.setNormalIconUrl(resolvePath(componentType.normalIcon));
        checkBox.setHighlightIconUrl(resolvePath(componentType.highlightIcon));
        checkBox.setTitle(componentType.title);
        checkBox.setEnable(componentType.enable);
        checkBox.setEffectKey(componentType.effectKey);
        checkBox.setMaxValues(componentType.maxValue);
        checkBox.setMinValues(componentType.minValue);
        checkBox.setOnConfigCallback(configCallback);
        checkBox.setValue(componentType.value);
        checkBox.componentType = componentType.component;
        viewGroup.addView(checkBox);
        components.add(checkBox);
    }

    public final void addEditText(LuaComponentType componentType, ViewGroup viewGroup, int direction) {
        EditText editText = obtainComponent(EditText.class);
        editText.id = componentType.id;
        editText.setDisableIconUrl(resolvePath(componentType.disableIcon));
        editText.setNormalIconUrl(resolvePath(componentType.normalIcon));
        editText.setHighlightIconUrl(resolvePath(componentType.highlightIcon));
        editText.setEffectKey(componentType.effectKey);
        editText.setMaxValues(componentType.maxValue);
        editText.setMinValues(componentType.minValue);
        editText.setValueType(componentType.valueType);
        editText.setTitle(componentType.title);
        editText.setText(componentType.value);
        editText.setHint(componentType.hint);
        editText.setOnConfigCallback(configCallback);
        editText.setDirection(direction);
        editText.componentType = componentType.component;
        viewGroup.addView(editText);
        components.add(editText);
    }

    public final void addFontEditText(LuaComponentType componentType, ViewGroup viewGroup) {
        // Any other panel is refused. The component is then added to rootPanel's parent with its
        // own layout params, so rootPanel must have a ViewGroup parent.
        if (viewGroup != rootPanel) {
            MLog.error(TAG, "FontEditText only be added in rootPanel");
            return;
        }
        FontEditText editText = obtainComponent(FontEditText.class);
        editText.id = componentType.id;
        editText.setDisableIconUrl(resolvePath(componentType.disableIcon));
        editText.setNormalIconUrl(resolvePath(componentType.normalIcon));
        editText.setHighlightIconUrl(resolvePath(componentType.highlightIcon));
        editText.setEffectKey(componentType.effectKey);
        editText.setMaxValues(componentType.maxValue);
        editText.setMinValues(componentType.minValue);
        editText.setValueType(componentType.valueType);
        editText.setCurEffectItem(currentEffect);
        // registerGlobalResource below only takes it when this key is non-empty.
        editText.globalResourceKey = componentType.getGlobalKey();
        editText.setTitle(componentType.title);

        editText.setHint(componentType.hint);
        editText.setInputRegex(componentType.inputRegex);
        editText.setOnConfigCallback(configCallback);
        editText.setValue(componentType.value);
        editText.componentType = componentType.component;
        ViewGroup parentView = (ViewGroup) viewGroup.getParent();
        parentView.addView(editText, editText.getAddLayoutParams());
        registerGlobalResource(editText);
        components.add(editText);
    }

    @NonNull
    public final <T extends DynamicBaseComponent> T obtainComponent(Class<T> cls) {
        // A pooled instance keeps whatever state recycle() left, so each add method sets its
        // fields again. A new instance needs a public (Context) constructor. A failure is rethrown
        // as IllegalStateException, which during parseUiConfig ends in onParseError.
        T t = componentPool.obtain(cls);
        if (t == null) {
            try {
                return cls.getConstructor(Context.class).newInstance(context);
            } catch (Throwable throwable) {
                MLog.error(TAG, "NewInstance Component Failed!", throwable);
                throw new IllegalStateException(throwable);
            }
        } else {
            MLog.info(TAG, "Hit Cache Component %s", t);
            return t;
        }
    }


    public void updateFontEditTouchState(int behavior) {
        // Only the first FontEditText in components is updated.
        FontEditText fontEditText = findComponent(FontEditText.class);
        if (fontEditText != null) {
            fontEditText.updateTouchState(behavior);
        }
    }

    /**
     * Returns the first match in the order components were added. Subclasses also match.
     */
    public <T extends DynamicBaseComponent> T findComponent(Class<T> cls) {
        for (DynamicBaseComponent component : components) {
            if (cls.isInstance(component)) {
                return (T)component;
            }
        }
        return null;
    }

}

package com.bi.minivideo.main.camera.edit.model;

import androidx.databinding.ObservableBoolean;

import com.google.gson.Gson;

import com.bi.minivideo.main.camera.record.lua.uitemplate.LuaUITemplateEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import web.globalres.GlobalResourceProvider;

import app.gson.AppStorage;

/**
 * An effect item with its local state. state: 0 not fetched, 1 queued, 2 downloading (downloadPercent),
 * 3 zip ready, 4 unzipping, 5 ready to use (effectPath / uiConfigPath set), 6 failed.
 */
public class LocalEffectItem {
    public EffectItem info;
    private int categoryId;
    private String zipPath;
    private transient EffectItemExtJson effectItemExtJson;

    public int state;
    public int downloadPercent;
    public String unzipPath;
    public String effectPath;
    public String uiConfigPath;
    public boolean hasSound;
    public boolean isDebug;
    public boolean selected;
    public boolean intensitySetEnabled = true;
    public int limitCount;
    public String signIconPath;
    public int signColor;
    public String exclusiveTag;
    public ObservableBoolean isChecked = new ObservableBoolean(false);
    /** Play speed the effect's rate control set (1 = normal). */
    public float currentSpeed = 1f;
    /** From the effect's UI template: length of one use (ms), fade-out (ms), and whether it covers the whole video. */
    public int durationMS;
    public int fadeoutDuration;
    public boolean globalEffect;
    /** The effect's UI template, read once from uiConfigPath. */
    public transient LuaUITemplateEvent.TemplateInit mTemplateData;
    /** Components of this effect that take a global (web) resource. */
    private final transient List<GlobalResourceProvider> globalResources = new ArrayList<>();

    public EffectItem getInfo() {
        return info;
    }

    public void setInfo(EffectItem info) {
        this.info = info;
        this.effectItemExtJson = null;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    /** Where the item's zip is (or will be downloaded to): appDir/id/md5.zip unless set. */
    public String getZipPath() {
        if (zipPath == null || zipPath.isEmpty()) {
            if (info == null) {
                return "";
            }
            return AppStorage.appDir() + File.separator + info.id + File.separator + info.md5 + ".zip";
        }
        return zipPath;
    }

    public void setZipPath(String zipPath) {
        this.zipPath = zipPath;
    }

    /** The item's extra settings, or null when it has none or they don't parse. */
    public EffectItemExtJson getEffectItemExtJson() {
        if (effectItemExtJson == null && info != null && info.extendJson != null && !info.extendJson.isEmpty()) {
            try {
                effectItemExtJson = new Gson().fromJson(info.extendJson, EffectItemExtJson.class);
            } catch (RuntimeException e) {
                effectItemExtJson = null;
            }
        }
        return effectItemExtJson;
    }

    public void addGlobalResource(GlobalResourceProvider resource) {
        if (!globalResources.contains(resource)) {
            globalResources.add(resource);
        }
    }

    public List<GlobalResourceProvider> getGlobalResources() {
        return globalResources;
    }

    public void clearGlobalCmd() {
        globalResources.clear();
    }

    /** The item's .ofeffect file (effectPath, as the unpacking sets it), or null when there is none. */
    public String ofeffectFilePath() {
        if (effectPath == null || !effectPath.endsWith(".ofeffect") || !new File(effectPath).isFile()) {
            return null;
        }
        return effectPath;
    }

    @Override
    public String toString() {
        return "LocalEffectItem{info=" + info + ", state=" + state + ", effectPath=" + effectPath + "}";
    }
}

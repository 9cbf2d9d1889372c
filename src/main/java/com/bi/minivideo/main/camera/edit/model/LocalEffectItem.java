package com.bi.minivideo.main.camera.edit.model;

import androidx.databinding.ObservableBoolean;

import com.google.gson.Gson;

import java.io.File;

import app.gson.AppStorage;

/**
 * An effect item with its local state. state: 0 not fetched, 1 queued, 2 downloading (downloadPercent),
 * 3 zip ready, 4 unzipping, 5 ready to use (effectPath / uiConfigPath set), 6 failed.
 */
public class LocalEffectItem {
    private EffectItem info;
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

    @Override
    public String toString() {
        return "LocalEffectItem{info=" + info + ", state=" + state + ", effectPath=" + effectPath + "}";
    }
}

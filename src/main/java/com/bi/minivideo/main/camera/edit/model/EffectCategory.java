package com.bi.minivideo.main.camera.edit.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A category of effects as the effect server lists it: its items (icons) and its extra settings,
 * a JSON text read as {@link StickerGroupExpandJson}.
 */
public class EffectCategory implements Serializable {
    public int id;
    public String name;
    public List<EffectItem> icons = new ArrayList<>();
    public String extendJson;
    public String grafitTagTips;

    private transient StickerGroupExpandJson extendObj;

    /** The parsed extra settings, or null when the category has none or they don't parse. */
    public StickerGroupExpandJson getExtendObj() {
        if (extendObj == null && extendJson != null && !extendJson.isEmpty()) {
            try {
                extendObj = new Gson().fromJson(extendJson, StickerGroupExpandJson.class);
            } catch (RuntimeException e) {
                extendObj = null;
            }
        }
        return extendObj;
    }

    public String getGrafitTagTips() {
        return grafitTagTips;
    }
}

package com.bi.minivideo.main.camera.edit.model;

import java.io.Serializable;

/**
 * One effect (filter, sticker, brush) as the effect server lists it inside a category.
 * extendJson carries the item's extra settings ({@link EffectItemExtJson}).
 */
public class EffectItem implements Serializable {
    public int id;
    public String name;
    public String thumb;
    public String url;
    public String md5;
    public String tip;
    public String operationType;
    public String extendJson;

    @Override
    public String toString() {
        return "EffectItem{id=" + id + ", name=" + name + ", md5=" + md5 + "}";
    }
}

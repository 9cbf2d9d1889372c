package com.bi.minivideo.main.camera.edit.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A server effect category together with the local state of each of its items.
 */
public class LocalEffectCategory {
    public EffectCategory category;
    public List<LocalEffectItem> icons = new ArrayList<>();
}

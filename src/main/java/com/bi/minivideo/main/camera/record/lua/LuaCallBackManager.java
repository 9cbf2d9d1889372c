package com.bi.minivideo.main.camera.record.lua;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the listeners that receive the callbacks of the record screen's Lua game scripts (UI
 * template listeners, capture listeners, ...). Listeners of any type can be added.
 */
public class LuaCallBackManager {
    private final List<Object> listeners = new ArrayList<>();

    public synchronized void addListener(Object listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(Object listener) {
        listeners.remove(listener);
    }

    public synchronized void removeAllListeners() {
        listeners.clear();
    }

}

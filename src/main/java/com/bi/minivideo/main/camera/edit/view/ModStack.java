package com.bi.minivideo.main.camera.edit.view;

import java.util.Stack;

/**
 * A stack that remembers a mark (markMod): the size it had when an edit began, so it can tell
 * whether it changed since.
 */
public class ModStack<T> extends Stack<T> {

    private int markSize;

    /** Marks the start of an edit. */
    public void markMod() {
        markSize = size();
        modCount = 0;
    }

    /** Whether anything was pushed, popped or removed since markMod. */
    public boolean isModified() {
        return modCount != 0 || size() != markSize;
    }
}

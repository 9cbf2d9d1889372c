package com.yy.bimodule.resourceselector.resource.filter;

import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

/**
 * Lets videos be picked by length: mode 1 those of at least the given length in ms, mode 2 those
 * of at most. Pictures are always selectable; a limit of 0 or less refuses nothing.
 */
public class DurationSelectableFilter implements SelectableFilter {
    public static final int MODE_AT_LEAST = 1;
    public static final int MODE_AT_MOST = 2;

    private final int mode;
    private final long limitMs;

    public DurationSelectableFilter(int mode, long limitMs) {
        this.mode = mode;
        this.limitMs = limitMs;
    }

    @Override
    public boolean selectable(LocalResource resource) {
        if (resource == null || resource.type != LocalResource.TYPE_VIDEO || limitMs <= 0) {
            return true;
        }
        return mode == MODE_AT_LEAST ? resource.durationMs >= limitMs : resource.durationMs <= limitMs;
    }
}

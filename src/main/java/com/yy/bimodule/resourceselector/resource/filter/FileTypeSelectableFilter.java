package com.yy.bimodule.resourceselector.resource.filter;

import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

/**
 * Lets resources be picked by file extension: mode 1 only files with one of the extensions, mode 2
 * all but those (the same rule as {@link FileTypeDisplayFilter}, applied when the user taps).
 */
public class FileTypeSelectableFilter implements SelectableFilter {
    private final FileTypeDisplayFilter rule;

    public FileTypeSelectableFilter(int mode, String... extensions) {
        rule = new FileTypeDisplayFilter(mode, extensions);
    }

    @Override
    public boolean selectable(LocalResource resource) {
        return rule.display(resource);
    }
}

package com.yy.bimodule.resourceselector.resource.filter;

import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

/**
 * The template editor's media slots: a video may be picked when its file type is one of the given
 * extensions and it lasts at most maxDurationMs (0: any length); a picture when the media type takes
 * pictures (1 pictures, 2 videos, 3 both).
 */
public class MediaPickerSelectableFilter implements SelectableFilter {
    private final FileTypeSelectableFilter videoTypes;
    private final DurationSelectableFilter videoLength;
    private final int mediaType;

    public MediaPickerSelectableFilter(int maxDurationMs, String[] videoExtensions, int mediaType) {
        this.videoTypes = new FileTypeSelectableFilter(FileTypeDisplayFilter.MODE_ONLY, videoExtensions);
        this.videoLength = new DurationSelectableFilter(DurationSelectableFilter.MODE_AT_MOST, maxDurationMs);
        this.mediaType = mediaType;
    }

    @Override
    public boolean selectable(LocalResource resource) {
        if (resource == null) {
            return false;
        }
        if (resource.type == LocalResource.TYPE_VIDEO) {
            return (mediaType & 2) != 0 && videoTypes.selectable(resource) && videoLength.selectable(resource);
        }
        return (mediaType & 1) != 0;
    }
}

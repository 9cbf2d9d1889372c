package com.yy.bimodule.resourceselector.resource;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.yy.bimodule.resourceselector.resource.filter.DisplayFilter;
import com.yy.bimodule.resourceselector.resource.filter.DurationSelectableFilter;
import com.yy.bimodule.resourceselector.resource.filter.SelectableFilter;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import tv.athena.core.axis.Axis;

/**
 * What the resource picker shows and returns: media type (1 images, 2 videos, 3 both), grid
 * columns, how many may be picked, whether the camera entry and the cropper are on, and the
 * display filters. Travels to the picker as an intent extra; built with {@link Builder}.
 */
public class ResourceConfig implements Serializable {
    public static final int DEFAULT_REQUEST_CODE = 1000;

    private int type = 1;
    private int spanCount = 4;
    private int maxCount = 1;
    private boolean multiSelect = false;
    private boolean isNeedCamera = true;
    private boolean cropEnabled = false;
    private String oldResPath;
    private String cropInputImagePath;
    private int maxSizeInKb = 0;
    private int requestCode = DEFAULT_REQUEST_CODE;
    private final ArrayList<DisplayFilter> displayFilters = new ArrayList<>();
    private int checkLimit = 0;
    private int[] mediaTypes;
    private boolean showPreview = false;
    private int videoMaxSeconds = 0;
    private int videoMaxSizeInMb = 0;
    private String segmentCacheDir;
    private final ArrayList<SelectableFilter> selectableFilters = new ArrayList<>();
    private final ArrayList<LocalResource> selectedList = new ArrayList<>();
    private final ArrayList<CropOption> cropOptions = new ArrayList<>();
    private int cropOutputFormat = 1;
    private long targetDuration = 0;
    private String outputPath;
    private String imageName;
    private final ArrayList<Boolean> faceDetectionFlags = new ArrayList<>();
    private int minDurationMs = 0;
    private int maxDurationMs = 0;
    private int selectFlag = 0;
    private String tips;

    public String getTips() {
        return tips;
    }

    public int getType() {
        return type;
    }

    public int getSpanCount() {
        return spanCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public boolean getIsNeedCamera() {
        return isNeedCamera;
    }

    public boolean isCropEnabled() {
        return cropEnabled;
    }

    public String getOldResPath() {
        return oldResPath;
    }

    public String getCropInputImagePath() {
        return cropInputImagePath;
    }

    public int getMaxSizeInKb() {
        return maxSizeInKb;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public List<DisplayFilter> getDisplayFilters() {
        return displayFilters;
    }

    /** The number of items that must be picked before confirming (0: no minimum). */
    public int getCheckLimit() {
        return checkLimit;
    }

    /** The media type of each slot to fill (1 image, 2 video), or null. */
    public int[] getMediaTypes() {
        return mediaTypes;
    }

    public boolean isShowPreview() {
        return showPreview;
    }

    /** Longest video accepted in seconds, and largest in MB (0: no limit). */
    public int getVideoMaxSeconds() {
        return videoMaxSeconds;
    }

    public int getVideoMaxSizeInMb() {
        return videoMaxSizeInMb;
    }

    /** Builds a config and starts the picker (or the cropper) from the activity or fragment given. */
    /** The folder of earlier cut-outs shown first in the "All" folder (null: none). */
    public String getSegmentCacheDir() {
        return segmentCacheDir;
    }

    /** The filters set, then the duration range's (videos shorter or longer than it are refused). */
    public List<SelectableFilter> getSelectableFilters() {
        List<SelectableFilter> filters = new ArrayList<>(selectableFilters);
        if (minDurationMs > 0) {
            filters.add(new DurationSelectableFilter(DurationSelectableFilter.MODE_AT_LEAST, minDurationMs));
        }
        if (maxDurationMs > 0) {
            filters.add(new DurationSelectableFilter(DurationSelectableFilter.MODE_AT_MOST, maxDurationMs));
        }
        return filters;
    }

    /** The resources already picked when the picker opens. */
    public List<LocalResource> getSelectedList() {
        return selectedList;
    }

    /** One crop option a resource to pick, in order. */
    public List<CropOption> getCropOptions() {
        return cropOptions;
    }

    /** The first crop option's ratio is used; without one (or with a ratio of 0) the crop is free. */
    public boolean isAutoAspect() {
        return cropOptions.isEmpty() || getCropAspectX() <= 0 || getCropAspectY() <= 0;
    }

    public int getCropAspectX() {
        return cropOptions.isEmpty() ? 0 : cropOptions.get(0).aspectX;
    }

    public int getCropAspectY() {
        return cropOptions.isEmpty() ? 0 : cropOptions.get(0).aspectY;
    }

    public int getCropOutputX() {
        return cropOptions.isEmpty() ? -1 : cropOptions.get(0).outputX;
    }

    public int getCropOutputY() {
        return cropOptions.isEmpty() ? -1 : cropOptions.get(0).outputY;
    }

    /** 1 PNG, 2 JPG, 3 WEBP. */
    public int getCropOutputFormat() {
        return cropOutputFormat;
    }

    /** The length in ms a video recorded from the camera tile should have (0: none asked). */
    public long getTargetDuration() {
        return targetDuration;
    }

    public static class Builder {
        private final Activity activity;
        private final Fragment fragment;
        private final ResourceConfig config = new ResourceConfig();
        private boolean multiSelectSet;

        public Builder(Activity activity) {
            this.activity = activity;
            this.fragment = null;
        }

        public Builder(Fragment fragment) {
            this.activity = null;
            this.fragment = fragment;
        }

        public Builder setMediaType(int type) {
            config.type = type;
            return this;
        }

        public Builder setType(int type) {
            return setMediaType(type);
        }

        public Builder setSpanCount(int spanCount) {
            config.spanCount = spanCount;
            return this;
        }

        /** More than one allowed turns multi-select on, unless setMultiSelect said otherwise. */
        public Builder setMaxCount(int maxCount) {
            config.maxCount = Math.max(1, maxCount);
            if (!multiSelectSet) {
                config.multiSelect = config.maxCount > 1;
            }
            return this;
        }

        public Builder setMultiSelect(boolean multiSelect) {
            config.multiSelect = multiSelect;
            multiSelectSet = true;
            return this;
        }

        public Builder setShowCamera(boolean show) {
            config.isNeedCamera = show;
            return this;
        }

        public Builder setCropEnabled(boolean enabled) {
            config.cropEnabled = enabled;
            return this;
        }

        public Builder setOldResPath(String path) {
            config.oldResPath = path;
            return this;
        }

        public Builder setCropPath(String path) {
            config.cropInputImagePath = path;
            return this;
        }

        public Builder setMaxSizeInKb(int maxSizeInKb) {
            config.maxSizeInKb = maxSizeInKb;
            return this;
        }

        /** A line of hint text the picker shows (e.g. what to pick). */
        public Builder setTips(String tips) {
            config.tips = tips;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            config.requestCode = requestCode;
            return this;
        }

        public Builder setDisplayFilter(DisplayFilter filter) {
            if (filter != null) {
                config.displayFilters.add(filter);
            }
            return this;
        }

        public Builder setCheckLimit(int checkLimit) {
            config.checkLimit = checkLimit;
            return this;
        }

        public Builder setMediaTypes(int[] mediaTypes) {
            config.mediaTypes = mediaTypes;
            return this;
        }

        public Builder setShowPreview(boolean showPreview) {
            config.showPreview = showPreview;
            return this;
        }

        public Builder setVideoDurationLimit(int maxSeconds, int maxSizeInMb) {
            config.videoMaxSeconds = maxSeconds;
            config.videoMaxSizeInMb = maxSizeInMb;
            return this;
        }

        public Builder setSegmentCacheDir(String dir) {
            config.segmentCacheDir = dir;
            return this;
        }

        public Builder setSelectableFilter(SelectableFilter... filters) {
            config.selectableFilters.clear();
            for (SelectableFilter f : filters == null ? new SelectableFilter[0] : filters) {
                if (f != null) {
                    config.selectableFilters.add(f);
                }
            }
            return this;
        }

        public Builder setSelectedList(List<LocalResource> selected) {
            config.selectedList.clear();
            if (selected != null) {
                config.selectedList.addAll(selected);
            }
            return this;
        }

        public Builder setCropOptions(List<CropOption> options) {
            config.cropOptions.clear();
            if (options != null) {
                config.cropOptions.addAll(options);
            }
            return this;
        }

        /** Where a picture taken or cropped in the picker is written (folder and file name). */
        public Builder setOutputPath(String path) {
            config.outputPath = path;
            return this;
        }

        public Builder setCustomPath(String path) {
            return setOutputPath(path);
        }

        public Builder setImageName(String name) {
            config.imageName = name;
            return this;
        }

        /** One flag a slot to fill: whether its picture must show a face. */
        public Builder setSelectedImages(List<Boolean> faceDetectionFlags) {
            config.faceDetectionFlags.clear();
            if (faceDetectionFlags != null) {
                config.faceDetectionFlags.addAll(faceDetectionFlags);
            }
            return this;
        }

        /** Videos may be picked only when they last from min to max ms (0: no bound). */
        public Builder setDurationRange(int minMs, int maxMs) {
            config.minDurationMs = minMs;
            config.maxDurationMs = maxMs;
            return this;
        }

        public Builder setSelectFlag(int selectFlag) {
            config.selectFlag = selectFlag;
            return this;
        }

        public ResourceConfig build() {
            return config;
        }

        /** Opens the picker; the result comes back to onActivityResult with the request code. */
        public void start() {
            ResourceSelectorService service = Axis.Companion.getService(ResourceSelectorService.class);
            if (service == null) {
                return;
            }
            if (fragment != null) {
                service.startForResult(fragment, config, config.requestCode);
            } else if (activity != null) {
                service.startForResult(activity, config, config.requestCode);
            }
        }

        /** Opens the cropper on the crop path set. */
        public void startCrop() {
            ResourceSelectorService service = Axis.Companion.getService(ResourceSelectorService.class);
            if (service == null) {
                return;
            }
            if (fragment != null) {
                service.startCropperForResult(fragment, config, config.requestCode);
            } else if (activity != null) {
                service.startCropperForResult(activity, config, config.requestCode);
            }
        }
    }
}

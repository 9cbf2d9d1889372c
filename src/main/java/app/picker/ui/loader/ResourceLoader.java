package app.picker.ui.loader;

import android.content.Context;

import androidx.loader.app.LoaderManager;

import com.yy.bimodule.resourceselector.resource.filter.DisplayFilter;

import java.util.ArrayList;
import java.util.List;

import app.resource.loader.LocalResourceLoader;

/**
 * The picker screen's side of {@link LocalResourceLoader}, which reads the device's images and/or
 * videos (media type bit 1 images, bit 2 videos) through the MediaStore into folders ("All", path
 * com.media.all, first): it shows the screen's loading view while reading and hands it the folders,
 * unless the screen has gone meanwhile.
 */
public class ResourceLoader {
    private final LocalResourceLoader loader;
    private LoaderCallback callback;

    public ResourceLoader(Context context, LoaderManager loaderManager, int mediaType, List<DisplayFilter> displayFilters) {
        loader = new LocalResourceLoader(context, loaderManager, mediaType,
                displayFilters == null ? new ArrayList<>() : new ArrayList<>(displayFilters));
    }

    public void setCallback(LoaderCallback callback) {
        this.callback = callback;
    }

    public void load() {
        if (callback != null) {
            callback.showLoadingView();
        }
        loader.startLoading(folders -> {
            LoaderCallback cb = callback;
            if (cb == null || cb.isViewDetached()) {
                return;
            }
            cb.hideLoadingView();
            cb.onFolderLoaded(folders);
        });
    }

    /** Reads the media again (e.g. after the user came back from another app). */
    public void reload() {
        if (callback != null) {
            callback.showLoadingView();
        }
        loader.initLoaders();
    }

    public void cancel() {
        loader.stopLoading();
    }

    public void release() {
        callback = null;
    }
}

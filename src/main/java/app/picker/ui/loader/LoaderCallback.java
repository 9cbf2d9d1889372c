package app.picker.ui.loader;

import com.yy.bimodule.resourceselector.resource.loader.LocalResourceFolder;

import java.util.List;

/** What the picker screen is told while the device's media is read. */
public interface LoaderCallback {
    /** The folders found: "All" (path com.media.all) first, then one per directory, newest first. */
    void onFolderLoaded(List<LocalResourceFolder> folderList);

    void showLoadingView();

    void hideLoadingView();

    /** True once the screen is gone: the result is then dropped. */
    boolean isViewDetached();
}

/*
 * Shows local media as a grid, configured by a ResourceConfig passed in the fragment arguments,
 * and routes taps to the camera, the cutout gallery or the parent's callback. Lifecycle order
 * matters: onCreate picks up the callback, onViewCreated reads the config, gets the shared
 * ResourceFolderViewModel and builds the adapter and listeners, then onActivityCreated creates the
 * ResourceLoader and loads at once or first asks for read-storage permission. Loaded folders come
 * back through onFolderLoaded, which stores the chosen folder in the view model. folderObserver
 * then hands that folder's list to the adapter. onDestroy stops the loader and unregisters the
 * observer.
 */
package app.picker.ui;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bi.utils.PermissionUtils;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bimodule.resourceselector.R;
import com.yy.bimodule.resourceselector.resource.AllCutoutActivity;
import com.yy.bimodule.resourceselector.resource.FragmentCallback;
import com.yy.bimodule.resourceselector.resource.FragmentExHolder;
import com.yy.bimodule.resourceselector.resource.ResourceConfig;
import com.yy.bimodule.resourceselector.resource.filter.SelectableFilter;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;
import com.yy.bimodule.resourceselector.resource.loader.LocalResourceFolder;

import androidx.core.content.PermissionChecker;

import app.common.util.media.MediaSaver;
import app.util.DensityUtil2;
import app.stats.StatsReporter;
import app.core.naming.BitmapFileWriter;
import app.log.Logger;
import app.resourceselector.ui.OnItemClickListener;
import app.resourceselector.ui.ResourceAdapter;
import app.picker.ui.decoration.SpaceItemDecoration;
import app.picker.ui.loader.LoaderCallback;
import app.picker.ui.loader.ResourceLoader;
import app.picker.util.PickerFileUtil;
import app.util.permission.PermissionRequestHelper;
import app.util.permission.ToastUtil;
import org.jetbrains.annotations.NotNull;
import videoeditor.api.VideoEditApi;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ResourceSelectorFragment extends Fragment implements LoaderCallback, FragmentExHolder {
    public ResourceAdapter adapter;
    public View loadingView;
    public RecyclerView recyclerView;
    public ResourceLoader loader;
    public ResourceFolderViewModel viewModel;
    /**
     * Registered with observeForever in initListeners, so it is not bound to the view lifecycle
     * and must be removed in onDestroy; a null folder leaves the adapter's current data in place.
     */
    public Observer<LocalResourceFolder> folderObserver = new Observer<LocalResourceFolder>() {
        @Override
        public void onChanged(LocalResourceFolder folder) {
            if (folder != null) {
                adapter.setData(folder.getResourceList());

            }
        }
    };
    public ResourceConfig resourceConfig;
    public FragmentCallback callback;
    public List<SelectableFilter> selectableFilters;

    /**
     * onViewCreated reads the config back under the "config" key; without it the fragment shows an
     * error toast and builds no views.
     */
    public static ResourceSelectorFragment newInstance(ResourceConfig config, int requestCode) {
        Bundle args = new Bundle();
        args.putSerializable("config", config);
        args.putInt("request_code", requestCode);
        ResourceSelectorFragment fragment = new ResourceSelectorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean isViewDetached() {
        return isDetached();
    }
    /**
     * Prefers the folder already selected in the view model, so a reload keeps the user's folder,
     * and falls back to the first loaded folder. Setting the selected folder triggers
     * folderObserver, which pushes the list into the adapter.
     */
    @Override
    public void onFolderLoaded(List<LocalResourceFolder> folderList) {
        LocalResourceFolder folder = viewModel.getCurrentFolder();
        if (folder == null && folderList != null && folderList.size() > 0) {
            folder = folderList.get(0);
        }
        // Cached cutout images are merged only into the folder whose path is "com.media.all", and
        // only when the config names a cache directory.
        if (folder != null && "com.media.all".equals(folder.getPath())
                && resourceConfig.getSegmentCacheDir() != null) {
            // The camera tile is added by the adapter, not to this list, so cached images sit at
            // index 0. If that item's path already lies under the cache directory, the cached
            // images were inserted on an earlier load, so they are not added again.
            int pos = 0;
            final ArrayList<LocalResource> resourceList = folder.resourceList;
            boolean has = false;
            if (pos < (resourceList == null ? 0 : resourceList.size())) {
                final String path = folder.resourceList.get(pos).path;
                has = path != null && path.startsWith(resourceConfig.getSegmentCacheDir());
            }
            if (!has) {
                addCachedImages(folder.resourceList, resourceConfig.getSegmentCacheDir(),
                        resourceConfig.getSpanCount(), resourceConfig.getIsNeedCamera());
            }
        }
        // Set before the folder list, so the observer sees the selection even when the list is
        // replaced in the same pass.
        viewModel.setSelectedFolder(folder);
        viewModel.setFolders(folderList);
    }

    /**
     * Sorts by last-modified time in descending order, so the newest file comes first.
     */
    private static final Comparator<File> sCachedImagesComparator =
            (file1, file2) -> Long.compare(file2.lastModified(), file1.lastModified());
    /**
     * 添加抠图缓存数据
     * @param resourceList 列表
     * @param dirPath 缓存路径
     * @param spanCount 一行数量
     * @param needCamera 是否需要拍摄按钮
     */
    public final void addCachedImages(ArrayList<LocalResource> resourceList,
                                 String dirPath, int spanCount, boolean needCamera) {
        // A null path or a directory that does not exist leaves resourceList unchanged.
        File dir = dirPath == null ? null : new File(dirPath);
        if (dir != null && dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                final ArrayList<File> fileList = new ArrayList<>(files.length);
                for (File file : files) {
                    // Skips directories and zero-length files; the extension check runs on a
                    // lowercased name, so "A.PNG" also matches.
                    if (file != null && file.isFile() && file.length() > 0) {
                        String name = file.getName().toLowerCase(Locale.US);
                        // add jpg/png file
                        if (name.endsWith("png") || name.endsWith("jpg")) {
                            fileList.add(file);
                        }
                    }
                }
                // Returns without touching the list when no png or jpg files remain.
                if (fileList.size() <= 0) {
                    return;
                }
                // newest first
                Collections.sort(fileList, sCachedImagesComparator);
                int size = fileList.size();
                // The room in the first grid row is spanCount minus one when the adapter shows a
                // camera tile. Example: spanCount 4 with a camera leaves 3 slots; 2 images are
                // inserted from i = 1 down to 0 at index 0, so the newest ends up first.
                if (size <= spanCount - (needCamera ? 1 : 0)) {
                    for (int i = size - 1; i >= 0; i--) {
                        resourceList.add(0, LocalResource.createImageTypeLocalResource(fileList.get(i)));
                    }
                } else {
                    // With more images than fit, only the three newest are inserted, again with
                    // the newest at index 0.
                    resourceList.add(0, LocalResource.createImageTypeLocalResource(fileList.get(2)));
                    resourceList.add(0, LocalResource.createImageTypeLocalResource(fileList.get(1)));
                    resourceList.add(0, LocalResource.createImageTypeLocalResource(fileList.get(0)));
                }
            }
        }
    }

    /**
     * Runs after onViewCreated, which returns early without a config; this method then returns
     * too, so no loader is created.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (resourceConfig == null) {
            return;
        }
        // The media type comes from the config's type flags, and the display filters limit what
        // the loader returns.
        loader = new ResourceLoader(getContext(), getLoaderManager(),
                PickerFileUtil.resolveMediaType(resourceConfig.getType()), resourceConfig.getDisplayFilters());
        loader.setCallback(this);
        //检查是否有存储权限，如果没有则申请
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasStoragePermission()) {
                requestStoragePermission();
                return;
            }
        }
        loadData();
    }

    // 读取存储权限
    public final boolean hasStoragePermission() {
        // Without a host activity the permission is reported as missing.
        final FragmentActivity activity = getActivity();
        if (activity == null) return false;
        return PermissionChecker.checkSelfPermission(activity, READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }


    public final void requestStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        // The request code is not checked on the way back; onRequestPermissionsResult matches on
        // the permission array instead.
        requestPermissions(new String[]{READ_EXTERNAL_STORAGE}, 1);
    }

    public final void showPermissionDeniedDialog() {
        final FragmentActivity activity = getActivity();
        if (activity == null) return;
        // The positive button leads to the app's system settings page so the user can grant
        // storage access by hand.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.rs_no_permission_to_access_external_storage)
                .setPositiveButton(R.string.rs_go_and_set, this::onPermissionDialogConfirm)
                .show();
    }

    private void onPermissionDialogConfirm(DialogInterface dialog, int which) {
        openAppDetailsSettings();
    }

    /**
     * Opens the system app-details screen for this package through a "package:" URI; any exception
     * from building or starting the intent is printed and swallowed.
     */
    public final void openAppDetailsSettings() {
        try {
            final Activity activity = getActivity();
            if (activity == null) return;
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires resourceConfig to be set; onViewCreated calls this only after checking it. The grid
     * uses the same spanCount as the adapter, which the cutout-entry check in initListeners relies
     * on.
     */
    public final void initViews(View view) {
        loadingView = view.findViewById(R.id.loading_pb);
        recyclerView = (RecyclerView) view.findViewById(R.id.res_recycler_iew);
        selectableFilters = resourceConfig.getSelectableFilters();
        adapter = new ResourceAdapter(view.getContext(),
                resourceConfig.getSelectedList(), selectableFilters,
                resourceConfig.isMultiSelect(), resourceConfig.getIsNeedCamera(),
                resourceConfig.getSegmentCacheDir(), resourceConfig.getSpanCount());
        adapter.attachRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(
                view.getContext(), resourceConfig.getSpanCount()));
        // 设置item对齐
        SpaceItemDecoration decoration = new SpaceItemDecoration(DensityUtil2.dp2px(2.0F), 0);
        decoration.setDrawLeft(false);
        decoration.setDrawTop(false);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Taps are handled in order: the camera tile, items whose file is missing, the cutout entry,
     * then the parent callback.
     */
    public final void initListeners() {
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, SparseArray<String> durationMap) {
                // When the config asks for a camera, the adapter places the camera tile at
                // position 0.
                if (position == 0 && getConfig(ResourceSelectorFragment.this).getIsNeedCamera()) {
                    openCameraWithPermissions();
                    return;
                }
                // With MediaSaver checks enabled, an item whose file no longer exists is removed
                // from the grid instead of being selected.
                if (MediaSaver.isCheckEnabled() && !BitmapFileWriter.exists(getAdapter(ResourceSelectorFragment.this).getItem(position).path)) {
                    getAdapter(ResourceSelectorFragment.this).remove(position);
                    return;
                }
                if (position >= 0 && position < getAdapter(ResourceSelectorFragment.this).getItemCount()) {
                    LocalResource localResource = getAdapter(ResourceSelectorFragment.this).getItem(position);
                    if (localResource == null) return;
                    String path = getConfig(ResourceSelectorFragment.this).getSegmentCacheDir();
                    // The last cell of the first row opens the full cutout list when it holds a
                    // cached image. Example: spanCount 4 with a camera tile means position 3,
                    // which is the third cached image inserted by addCachedImages.
                    if (path != null
                            && position + 1 == getConfig(ResourceSelectorFragment.this).getSpanCount()) {
                        String iPath = localResource.path;
                        if (iPath != null && iPath.startsWith(path)) {
                            // Started from the parent fragment when there is one, so the result
                            // with request code 101 goes to the parent.
                            AllCutoutActivity.start(getParentFragment() != null
                                            ? getParentFragment() : ResourceSelectorFragment.this,
                                    path, 101);
                            StatsReporter.getInstance().onEvent("AllCutoutEntryClick");
                            return;
                        }
                    }
                    if (getCallback(ResourceSelectorFragment.this) != null) {
                        getCallback(ResourceSelectorFragment.this).onItemSelectorClick(localResource, position,
                                !TextUtils.isEmpty(durationMap.get(position)) ? durationMap.get(position) : "");
                    }
                }
            }
        });

        viewModel.getSelectedFolder().observeForever(folderObserver);
    }

    /**
     * Passed to VideoEditApi so the recording result can be told apart in the host's result
     * handling.
     */
    private static final int CAMERA_AND_ACTION_REQUEST_CODE = 100;

    /**
     * Builds a single-camera request for the front camera with a switch button and 544x960 output,
     * then asks for the needed permissions and starts recording only if every one of them is
     * granted.
     */
    public final void openCameraWithPermissions() {
        InputBean.CameraInfo cameraInfo = new InputBean.CameraInfo();
        cameraInfo.frontCamera = true; // 正面摄像头
        cameraInfo.switchCamera = true; // 显示摄像头切换按钮
        cameraInfo.enableShadow = false; // 关闭影子功能
        cameraInfo.outputWidth = 544;
        cameraInfo.outputHeight = 960;
        cameraInfo.speed = 1.0f;
        cameraInfo.effectPath = "NORMAL_EFFECT";
        // Bit 2 of the config type enables video; without it the camera captures a still image to
        // "temp.jpg".
        boolean canRecordVideo = (resourceConfig.getType() & 2) > 0;
        if (canRecordVideo) {
            cameraInfo.outputPath = "temp.mp4";
            resourceConfig.getCropOptions();
            if (resourceConfig.getTargetDuration() != 0) {
                // The target duration in milliseconds is rounded to whole seconds, e.g. 12400
                // becomes 12.4, rounds to 12 and gives 12000; a zero target falls back to 10000.
                int durationSeconds = Math.round(resourceConfig.getTargetDuration() / 1000f);
                cameraInfo.recordDuration = durationSeconds * 1000;
            } else {
                cameraInfo.recordDuration = 10000;
            }
        } else {
            cameraInfo.outputPath = "temp.jpg";
        }
        InputBean inputBean = new InputBean();
        inputBean.type = "open_camera";
        inputBean.multiCameraInfo = new ArrayList<>();
        inputBean.multiCameraInfo.add(cameraInfo);
        List<String> permissionList = new ArrayList<>(Arrays.asList(CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE));
        // Audio is requested only for video capture.
        if (canRecordVideo) {
            permissionList.add(Manifest.permission.RECORD_AUDIO);
        }
        String[] permissionArr = new String[permissionList.size()];
        for (int i = 0; i < permissionList.size(); ++i) {
            permissionArr[i] = permissionList.get(i);
        }
        PermissionUtils permissionUtils = PermissionUtils.permission(true, permissionArr);
        permissionUtils.callback(new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted(List<String> granted) {
                        // Starts recording only when every requested permission was granted; a
                        // partial grant shows the settings dialog instead.
                        if (granted.size() == permissionList.size()) {
                            final FragmentActivity activity = getActivity();
                            if (activity == null) return;
                            VideoEditApi.startEffectRecord(activity, CAMERA_AND_ACTION_REQUEST_CODE, inputBean, null);
                        } else {
                            PermissionRequestHelper helper = new PermissionRequestHelper(ResourceSelectorFragment.this);
                            helper.showSettingsDialog();
                        }
                    }

                    @Override
                    public void onDenied(List<String> deniedForever, List<String> denied) {
                        final Activity activity = getActivity();
                        if (activity instanceof AppCompatActivity && !activity.isDestroyed()
                                && !activity.isFinishing()) {
                            PermissionRequestHelper helper = new PermissionRequestHelper(activity);
                            helper.showSettingsDialog();
                        }
                    }
                });
        permissionUtils.request();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.brs_fragment_selector, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // callback stays null unless the parent fragment implements FragmentCallback; the click
        // handler checks for null before using it.
        if (getParentFragment() instanceof FragmentCallback) {
            callback = (FragmentCallback) getParentFragment();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loader is cancelled before it is released, then dropped so onRestart will not reload
        // it.
        if (loader != null) {
            loader.cancel();
            loader.release();
            loader = null;
        }
        // Needed because folderObserver was added with observeForever and would otherwise keep
        // this fragment alive through the view model.
        if (viewModel != null && folderObserver != null) {
            viewModel.getSelectedFolder().removeObserver(folderObserver);
        }
    }

    // 加载数据
    public final void loadData() {
        loader.load();
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reacts only to the single read-storage request and rechecks the actual grant instead of
        // trusting grantResults.
        if (permissions.length == 1 && permissions[0].equals(READ_EXTERNAL_STORAGE)) {
            if (hasStoragePermission()) {
                loadData();
            } else {
                showPermissionDeniedDialog();
            }
        }
    }

    /**
     * Static accessors used by the anonymous click listener to reach the adapter, callback and
     * config.
     */
    public static ResourceAdapter getAdapter(ResourceSelectorFragment fragment) {
        return fragment.adapter;
    }

    public static FragmentCallback getCallback(ResourceSelectorFragment fragment) {
        return fragment.callback;
    }

    public static ResourceConfig getConfig(ResourceSelectorFragment fragment) {
        return fragment.resourceConfig;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the parent fragment when there is one, otherwise to the activity, so sibling
        // fragments in the same scope share the folder selection.
        if (getParentFragment() != null) {
            viewModel = ViewModelProviders.of(getParentFragment()).get(ResourceFolderViewModel.class);
        } else {
            viewModel = ViewModelProviders.of(
                    getActivity()).get(ResourceFolderViewModel.class);
        }
        Bundle args = getArguments();
        resourceConfig = args == null ? null : (ResourceConfig) args.getSerializable("config");
        // With no config the fragment builds no views or listeners, leaving adapter and
        // loadingView unset.
        if (resourceConfig == null) {
            ToastUtil.show("ResourceConfig " + getString(R.string.rs_select_param_error), Toast.LENGTH_SHORT);
            return;
        }
        args.getInt("request_code");

        initViews(view);
        initListeners();
    }

    /**
     * Clears the current selection and reloads the media, if the adapter and loader were created.
     */
    @Override
    public void onRestart() {
        Logger.info("ResourceSelector", "onRestart");
        if (adapter != null) {
            adapter.clearSelected();
        }
        if (loader != null) {
            loader.reload();
        }
    }

    /**
     * Called by the loader; loadingView is assigned in initViews.
     */
    @Override
    public void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void resNoExitForMove(int itemID) {
        if (adapter != null) {
            adapter.remove(itemID);
        }
    }

    @Override
    @NotNull
    public LocalResource getCameraResItem() {
        if (adapter != null && adapter.getItemCount() > 0) {
            return adapter.getItem(0);
        }
        return null;
    }
}

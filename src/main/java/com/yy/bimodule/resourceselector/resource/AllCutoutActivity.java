/*
 * Lets the user pick one PNG or JPG image from a directory whose path arrives in the launching
 * intent, and returns that image as the activity result. onCreate finds the views, and setupList
 * reads the path, sets up a four-column staggered grid, and calls startLoading, which hands
 * loadLocalImages to a background executor. That worker lists, filters and sorts the files, wraps
 * each one as a LocalResource, and posts the outcome to the UI thread. There showResults either
 * shows the empty view or fills the adapter and wires taps to deliverResult. loadTask is read and
 * written on both threads as the marker that a load is in progress.
 */
package com.yy.bimodule.resourceselector.resource;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.yy.bimodule.resourceselector.R;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

import app.resourceselector.ui.OnItemClickListener;
import app.resourceselector.ui.ResourceAdapter;
import app.util.DensityUtil2;
import app.picker.ui.decoration.SpaceItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class AllCutoutActivity extends AppCompatActivity {
    private static final String EXTRA_CACHE_IMAGE_DIR = "extra_cache_image_dir";

    public RecyclerView recyclerView;
    public ResourceAdapter adapter;
    public View emptyView;
    public View progressBar;

    public File cacheDir;
    public Runnable loadTask;

    /**
     * Accepts an Activity or a Fragment so the result returns to whichever started it. A Fragment
     * with no context does nothing, and any other type throws.
     */
    public static void start(Object objActivity, String cutoutImageDirBase, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_CACHE_IMAGE_DIR, cutoutImageDirBase);

        if (objActivity instanceof Activity) {
            Activity activity = (Activity) objActivity;
            intent.setClass(activity, AllCutoutActivity.class);
            activity.startActivityForResult(intent, requestCode);
        } else if (objActivity instanceof Fragment) {
            Fragment fragment = (Fragment) objActivity;
            Context ctx = fragment.getContext();
            if (ctx != null) {
                intent.setClass(ctx, AllCutoutActivity.class);
                fragment.startActivityForResult(intent, requestCode);
            }
        } else {
            throw new RuntimeException("should be activity or fragment.");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brs_activity_all_cutout);
        recyclerView = findViewById(R.id.recyclerView);
        emptyView = findViewById(R.id.emptyView);
        progressBar = findViewById(R.id.progressBar);
        findViewById(R.id.btn_back).setOnClickListener(this::onBackClicked);

        setupList();
    }

    public final void setupList() {
        String absolutePath = getIntent().getStringExtra(EXTRA_CACHE_IMAGE_DIR);
        // With no path there is nothing to list, so the empty state is shown and no adapter is
        // created.
        if (absolutePath == null) {
            emptyView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            return;
        }
        adapter = new ResourceAdapter(this, null, null, false, false, null, 4);
        recyclerView.setAdapter(adapter);

        // Sets a 2 dp gap between cells, converted to pixels. The outer edges and any header get
        // no gap.
        int space = DensityUtil2.dp2px(2f);
        SpaceItemDecoration decoration = new SpaceItemDecoration(space, 0);
        decoration.setIncludeEdge(false);
        decoration.setIncludeHeader(false);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));

        // If the directory does not exist, no load starts and the empty and progress views keep
        // their layout defaults.
        cacheDir = new File(absolutePath);
        if (cacheDir.exists()) {
            startLoading();
        }
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * The synchronized null check means repeated calls start at most one load while loadTask is
     * set.
     */
    public final synchronized void startLoading() {
        if (loadTask != null) {
            return;
        }
        loadTask = this::loadLocalImages;
        progressBar.setVisibility(View.VISIBLE);
        YYTaskExecutor.execute(loadTask);
    }

    private void loadLocalImages() {
        if (cacheDir == null || !cacheDir.exists()) {
            runOnUiThread(this::onCacheDirMissing);
            return;
        }
        // listFiles returns null when the path is not a readable directory. That case is handled
        // the same as an empty directory.
        File[] resArray = cacheDir.listFiles();
        if (resArray == null || resArray.length <= 0) {
            runOnUiThread(this::onEmptyDirectory);
            return;
        }

        ArrayList<File> imgArray = new ArrayList<>(resArray.length);
        String pathName;
        for (File file : resArray) {
            // Skips directories and zero-length files.
            if (file == null || !file.isFile() || file.length() <= 0) {
                continue;
            }
            // The name is lowercased with a fixed locale so the suffix test ignores case; for
            // example, "A.PNG" matches. Only the ending is tested, so a name such as "xpng" with
            // no dot also passes.
            pathName = file.getName().toLowerCase(Locale.US);
            if (pathName.endsWith("png") || pathName.endsWith("jpg")) {
                imgArray.add(file);
            }
        }
        if (imgArray.size() <= 0) {
            runOnUiThread(this::onNoImageFiles);
            return;
        }

        // order by lastModified time, newest to oldest.
        Collections.sort(imgArray, (file1, file2) -> Long.compare(file2.lastModified(), file1.lastModified()));

        // Long.compare is called with its arguments swapped, so a file modified at 200 comes
        // before one modified at 100. Adapter positions therefore run from newest to oldest.
        ArrayList<LocalResource> finalResultList = new ArrayList<>(imgArray.size());
        for (File file : imgArray) {
            finalResultList.add(LocalResource.createImageTypeLocalResource(file));
        }

        runOnUiThread(() -> onImagesLoaded(finalResultList));
        // Clearing the marker lets a later startLoading call begin a new load.
        loadTask = null;
    }

    /**
     * All three early-exit callbacks reach the same empty state by passing a null list.
     */
    private void onCacheDirMissing() {
        showResults(null);
    }

    private void onEmptyDirectory() {
        showResults(null);
    }

    private void onNoImageFiles() {
        showResults(null);
    }

    private void onImagesLoaded(ArrayList<LocalResource> finalResultList) {
        showResults(finalResultList);
    }

    /**
     * Must run on the UI thread because it touches views and the adapter. The click listener is
     * set only when there are results, and it checks the position against the adapter's count
     * before reading an item.
     */
    public final void showResults(@Nullable ArrayList<LocalResource> finalResultList) {
        progressBar.setVisibility(View.GONE);
        if (finalResultList == null || finalResultList.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            adapter.setData(null);
        } else {
            adapter.setData(finalResultList);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, SparseArray<String> data) {
                    if (position >= 0 && position < adapter.getItemCount()) {
                        deliverResult(adapter.getItem(position));
                    }
                }
            });
        }
    }

    /**
     * Puts the single chosen resource into a one-item list under "select_result", then closes the
     * activity with RESULT_OK.
     */
    public final void deliverResult(LocalResource localResource) {
        ArrayList<LocalResource> list = new ArrayList<>();
        list.add(localResource);
        Intent data = new Intent();
        data.putExtra("select_result", list);
        setResult(RESULT_OK, data);
        finish();
    }
}

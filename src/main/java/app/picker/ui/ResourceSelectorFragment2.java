/*
 * Hosts the grid as a child fragment in a bare FrameLayout, takes the grid's tap callbacks through
 * FragmentCallback and passes the camera, move and restart calls back down to it. Its arguments
 * carry the serialized config and a request code, which onViewCreated hands on when it creates the
 * grid. A crop is an activity round trip: the output file is chosen before launch and kept across
 * state saving so the returning result can still find it. The success paths set the result on the
 * host activity and close it.
 */
package app.picker.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.yy.bimodule.resourceselector.R;
import com.yy.bimodule.resourceselector.resource.FragmentCallback;
import com.yy.bimodule.resourceselector.resource.FragmentExHolder;
import com.yy.bimodule.resourceselector.resource.ResourceConfig;
import com.yy.bimodule.resourceselector.resource.ResourceImageCropActivity;
import com.yy.bimodule.resourceselector.resource.filter.SelectableFilter;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import java.io.File;
import java.util.ArrayList;

import app.picker.util.PickerFileUtil;

/**
 * The page ResourceSelectorActivity shows: it holds the grid of the device's media
 * (ResourceSelectorFragment, as its child) and decides what a tap picks. A resource that a selectable
 * filter refuses is not picked (a toast says so). In single-pick mode the tapped resource ends the
 * page at once, cropped first when the config asks for cropping (ResourceImageCropActivity); in
 * multi-pick mode a tap adds or removes it, and the page ends when the maximum count is reached. The
 * result is the list of picked resources under "select_result", with RESULT_OK.
 */
public class ResourceSelectorFragment2 extends Fragment implements FragmentCallback, FragmentExHolder {
    /**
     * Marks the crop activity's result in onActivityResult; results with other request codes are
     * not acted on here.
     */
    private static final int REQUEST_CROP = 2216;

    private ResourceConfig config;
    private ResourceSelectorFragment grid;
    /**
     * The multi-pick selection, seeded from the config's preselected list in onViewCreated; a
     * second tap on the same item takes it out again.
     */
    private final ArrayList<LocalResource> picked = new ArrayList<>();
    /**
     * The file the cropper writes to, set just before the crop starts and saved under
     * "crop_output" so it survives the fragment being recreated while the crop activity is in
     * front.
     */
    private File cropOutput;

    public static ResourceSelectorFragment2 newInstance(ResourceConfig config, int requestCode) {
        Bundle args = new Bundle();
        args.putSerializable("config", config);
        args.putInt("request_code", requestCode);
        ResourceSelectorFragment2 fragment = new ResourceSelectorFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the crop target written by onSaveInstanceState, so a crop result that arrives
        // after recreation still finds its file.
        String savedCropOutput = savedInstanceState == null ? null : savedInstanceState.getString("crop_output");
        if (savedCropOutput != null) {
            cropOutput = new File(savedCropOutput);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cropOutput != null) {
            outState.putString("crop_output", cropOutput.getAbsolutePath());
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        // Gives the child grid a container; onViewCreated's transaction adds the grid into this
        // same id.
        root.setId(R.id.content_layout);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        config = args == null ? null : (ResourceConfig) args.getSerializable("config");
        if (config != null) {
            picked.addAll(config.getSelectedList());
        }
        // After recreation the child fragment manager has already restored the grid under tag
        // "grid", so a new one is built only when none is found; commitNow attaches it at once, so
        // grid is set before the first callback.
        grid = (ResourceSelectorFragment) getChildFragmentManager().findFragmentByTag("grid");
        if (grid == null && args != null) {
            grid = ResourceSelectorFragment.newInstance(config, args.getInt("request_code"));
            getChildFragmentManager().beginTransaction().add(R.id.content_layout, grid, "grid").commitNow();
        }
    }

    @Override
    public void onItemSelectorClick(@NonNull LocalResource item, int position, @NonNull String from) {
        // Each selectable filter must accept the item; the first one that refuses shows the toast
        // and ends the tap.
        for (SelectableFilter filter : config.getSelectableFilters()) {
            if (!filter.selectable(item)) {
                Toast.makeText(requireContext(), R.string.rs_not_selectable, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Single pick covers plain mode and multi mode with a maximum of 1 or less, so
        // multi-select with max 1 ends on the first tap. Cropping applies only to images: a tapped
        // video is returned as it is even when cropping is on.
        if (!config.isMultiSelect() || config.getMaxCount() <= 1) {
            if (config.isCropEnabled() && item.type == LocalResource.TYPE_IMAGE) {
                crop(item);
            } else {
                ArrayList<LocalResource> result = new ArrayList<>();
                result.add(item);
                finishWith(result);
            }
            return;
        }
        // remove returns true when the item was already picked, so only a new item is added. With
        // max 3 and two picked, a third distinct tap reaches 3 and finishes; tapping a picked one
        // drops the count to 1.
        if (!picked.remove(item)) {
            picked.add(item);
        }
        if (picked.size() >= config.getMaxCount()) {
            finishWith(new ArrayList<>(picked));
        }
    }

    private void crop(LocalResource item) {
        ResourceImageCropActivity.CropOption option = new ResourceImageCropActivity.CropOption();
        // With auto aspect the aspect fields are not set here, so only output size and format are
        // fixed.
        if (!config.isAutoAspect()) {
            option.aspectX = config.getCropAspectX();
            option.aspectY = config.getCropAspectY();
        }
        option.outputX = config.getCropOutputX();
        option.outputY = config.getCropOutputY();
        // A format outside 1..3 becomes PNG, and the output file's extension follows the resolved
        // format.
        option.outputFormat = PickerFileUtil.resolveOutputFormat(config.getCropOutputFormat());
        cropOutput = PickerFileUtil.createOutputFile(requireContext(), option.outputFormat);
        // Under scoped storage the media library lists content URIs, else file paths.
        Uri input = item.path.startsWith("content:") ? Uri.parse(item.path) : Uri.fromFile(new File(item.path));
        ResourceImageCropActivity.startCrop(this, input, Uri.fromFile(cropOutput), option, REQUEST_CROP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled crop, or no remembered output file, leaves the page open so the user can
        // pick again.
        if (requestCode == REQUEST_CROP && resultCode == Activity.RESULT_OK && cropOutput != null) {
            ArrayList<LocalResource> result = new ArrayList<>();
            // The result holds only the cropped file, not the resource that was tapped.
            result.add(LocalResource.createImageTypeLocalResource(cropOutput));
            finishWith(result);
        }
    }

    private void finishWith(ArrayList<LocalResource> result) {
        Activity activity = getActivity();
        // With no host activity there is nothing to set a result on, so the pick is dropped.
        if (activity == null) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("select_result", result);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    @Override
    public LocalResource getCameraResItem() {
        // Before onViewCreated has made the grid there is no camera item to give.
        return grid == null ? null : grid.getCameraResItem();
    }

    @Override
    public void resNoExitForMove(int position) {
        if (grid != null) {
            grid.resNoExitForMove(position);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRestart() {
        if (grid != null) {
            grid.onRestart();
        }
    }
}

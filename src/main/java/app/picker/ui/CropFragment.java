/*
 * Runs an image crop for a host activity and finishes that activity with the result. newInstance
 * stores the ResourceConfig as an argument, and onCreate reads it and checks the input image,
 * finishing the host early on failure. onActivityCreated then opens the crop screen once.
 * onActivityResult either returns the cropped file as a one-item LocalResource list under
 * "select_result" or finishes the host as cancelled. inputFile and outputFile are saved in
 * instance state, so the result still finds the output file after the fragment is recreated.
 */
package app.picker.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.yy.bimodule.resourceselector.resource.ResourceConfig;
import com.yy.bimodule.resourceselector.resource.ResourceImageCropActivity;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import java.io.File;
import java.util.ArrayList;

import app.picker.util.PickerFileUtil;

/** Fragment that launches image cropping and returns the cropped file to its host. */
public class CropFragment extends Fragment {

    /**
     * Request code that onActivityResult matches to recognize the crop screen's result.
     */
    private static final int REQ_CODE = 2215;
    /**
     * Application context taken in onAttach, which runs before onCreate. It is used for toasts and
     * to create the output file.
     */
    public Context appContext;

    public ResourceConfig config;
    public File inputFile;
    /**
     * Set by startCrop before the crop screen opens. The crop writes into it and returnResult
     * wraps it.
     */
    public File outputFile;

    public static CropFragment newInstance(ResourceConfig config) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("CONFIG", config);

        CropFragment fragment = new CropFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        appContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            config = (ResourceConfig) args.getSerializable("CONFIG");
        }

        // With no config or input path, the host is finished, and config or inputFile stays null
        // so that onActivityCreated skips startCrop.
        if (config == null || TextUtils.isEmpty(config.getCropInputImagePath())) {
            Toast.makeText(appContext, "待裁剪图片为空", Toast.LENGTH_SHORT).show();
            finishHost();
            return;
        }

        // On recreation the crop screen is already open, so only the saved paths are restored; the
        // existence check and crop start are skipped.
        if (savedInstanceState != null) {
            String inputImagePath = savedInstanceState.getString("FILE_URI");
            String outputImagePath = savedInstanceState.getString("CROP_URI");
            if (inputImagePath != null) {
                inputFile = new File(inputImagePath);
            }
            if (outputImagePath != null) {
                outputFile = new File(outputImagePath);
            }
            return;
        }

        inputFile = new File(config.getCropInputImagePath());
        // A missing file is reset to null so that onActivityCreated does not start a crop after
        // the host has been asked to finish.
        if (!inputFile.exists()) {
            inputFile = null;
            Toast.makeText(appContext, "The original image file is not exist.", Toast.LENGTH_SHORT)
                    .show();
            finishHost();
            return;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        if (inputFile != null) {
            outState.putString("FILE_URI", inputFile.getAbsolutePath());
        }
        if (outputFile != null) {
            outState.putString("CROP_URI", outputFile.getAbsolutePath());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Nothing to crop when onCreate already finished the host or the crop screen is already open
        if (config == null || inputFile == null || savedInstanceState != null) {
            return;
        }
        startCrop(inputFile);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQ_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // outputFile is either the file startCrop created or the one restored from saved
                // state.
                returnResult(outputFile);
            } else {
                cancelAndFinish(resultCode);
            }
        }
    }

    public final void finishHost() {
        Activity hostActivity = getActivity();
        if (hostActivity != null) {
            hostActivity.finish();
        }
    }

    public final void cancelAndFinish(int resultCode) {
        Activity hostActivity = getActivity();
        if (hostActivity != null) {
            hostActivity.setResult(Activity.RESULT_CANCELED);
            hostActivity.finish();
        }
    }

    /**
     * Does nothing when the fragment has no host activity to receive the result.
     */
    public final void returnResult(File outputImage) {
        Activity hostActivity = getActivity();
        if (hostActivity == null) {
            return;
        }

        ArrayList<LocalResource> result = new ArrayList<>();
        LocalResource localResource = LocalResource.createImageTypeLocalResource(outputImage);

        result.add(localResource);

        Intent data = new Intent();
        data.putExtra("select_result", result);
        hostActivity.setResult(Activity.RESULT_OK, data);
        hostActivity.finish();
    }

    public final void startCrop(File inputImage) {
        ResourceImageCropActivity.CropOption cropOption = new ResourceImageCropActivity.CropOption();

        // A fixed aspect ratio is set only when auto-aspect is off and at least one side is
        // positive; otherwise aspectX and aspectY are not set here.
        if (!config.isAutoAspect() && (config.getCropAspectX() > 0
                || config.getCropAspectY() > 0)) {
            cropOption.aspectX = config.getCropAspectX();
            cropOption.aspectY = config.getCropAspectY();
        }
        cropOption.outputX = config.getCropOutputX();
        cropOption.outputY = config.getCropOutputY();

        // The output file is created for the resolved format, so its type matches what the crop
        // writes.
        cropOption.outputFormat = PickerFileUtil.resolveOutputFormat(config.getCropOutputFormat());
        outputFile = PickerFileUtil.createOutputFile(appContext, cropOption.outputFormat);
        ResourceImageCropActivity.startCrop(this,
                Uri.fromFile(inputImage), Uri.fromFile(outputFile), cropOption, REQ_CODE);
    }
}

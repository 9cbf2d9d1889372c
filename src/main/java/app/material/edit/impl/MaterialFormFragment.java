/*
 * Base form screen for material editing, hosted by MaterialEditActivity, which supplies the item
 * and the exit permission. On submit, any entries in the values map are uploaded through a
 * reusable MultiPicUploadTask. The upload result is merged into the base data, and the map reaches
 * subclasses through onMaterialDataSubmit. The uploading flag makes isFormValid refuse while a
 * submit is under way.
 */
package app.material.edit.impl;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.ai.fly.R;
import com.ai.fly.base.bean.ImageUploadResult;
import com.ai.fly.biz.material.edit.MaterialEditActivity;
import com.ai.fly.biz.material.view.MaterialFormLayout;
import com.ai.fly.utils.MultiPicUploadTask;
import com.bi.basesdk.pojo.MaterialFormItem;
import com.bi.basesdk.pojo.MaterialItem;

import app.util.permission.ToastUtil;
import tv.athena.util.NetworkUtils;
import app.base.ui2.BaseFragment2;
import app.material.edit.WaterCallback;
import app.material.edit.WaterObserver;
import app.filecache.MapUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 表单界面基类
 */
public abstract class MaterialFormFragment extends BaseFragment2 implements MaterialFormLayout.FormCheckListener, WaterCallback, WaterObserver {

    public boolean uploading = false;
    public MultiPicUploadTask uploadTask;

    /**
     * Returns null when detached; any other host activity type makes the cast throw
     * ClassCastException.
     */
    public MaterialItem getMaterialItem() {
        MaterialEditActivity activity = (MaterialEditActivity) getActivity();
        return activity == null ? null : activity.getMaterialItem();
    }

    /**
     * Without a MaterialEditActivity host the answer is true; otherwise the activity's allowFlag
     * decides.
     */
    public boolean confirmExit(boolean allow) {
        final FragmentActivity act = getActivity();
        MaterialEditActivity eAct = act instanceof MaterialEditActivity ? (MaterialEditActivity) act : null;
        return eAct == null || eAct.allowFlag(allow);
    }

    public final void logMaterialId() {
        if (isAdded()) {
            if (getActivity() instanceof MaterialEditActivity) {
                MaterialItem item = ((MaterialEditActivity) getActivity()).getMaterialItem();
                if (item != null && TextUtils.isEmpty(item.biId)) {
                    return;
                }
            }
        }
    }

    /**
     * Forwards to the subclass only while the fragment is added; otherwise the data is dropped.
     */
    public void notifyFormData(HashMap<String, String> data) {
        if (isAdded()) {
            onMaterialDataSubmit(data);
        }
    }

    /**
     * Receives the merged map, an empty map when merging gave null, the base data when nothing was
     * uploaded, or null when the upload failed.
     */
    public abstract void onMaterialDataSubmit(HashMap<String, String> formData);

    @Override
    public boolean isFormValid() {
        if (uploading) {
            ToastUtil.showHint(R.string.str_is_making_please_wait);
            return false;
        }
        return confirmExit(true);
    }

    @Override
    public void onFormItemError(MaterialFormItem item) {

    }

    @Override
    public void onDestroy() {
        if (uploadTask != null) {
            uploadTask.reset();
        }
        logMaterialId();
        super.onDestroy();
    }

    @Override
    public void onFormSubmit(HashMap<String, String> baseData, HashMap<String, String> values) {
        if (isAdded())
            showLoadingView();
        // Set before the network check so a second submit fails validation; this method clears it
        // only on the no-network path.
        uploading = true;
        // The values are handed to the upload task as paths, copied into a new list.
        if (values.values().size() > 0) {
            if (!NetworkUtils.isNetworkAvailable(tv.athena.util.RuntimeInfo.getAppContext())) {
                ToastUtil.showToast(R.string.str_null_network);
                hideLoadingView();
                uploading = false;
                return;
            }
            // An existing task is reset and reused; a new one is created only on the first upload.
            if (uploadTask != null) {
                uploadTask.reset();
            }
            if (uploadTask == null) {
                uploadTask = new MultiPicUploadTask(MultiPicUploadTask.PicServer.NORMAL);
            }
            uploadTask.addPaths(new ArrayList<>(values.values()));
            uploadTask.startUpload(new MultiPicUploadTask.UploadCallback<ImageUploadResult>() {
                @Override
                public void onSuccess(HashMap<String, String> result) {
                    // baseData is changed in place by the merge and passed on.
                    final HashMap<String, String> map = mergeFormData(result, values, baseData);
                    notifyFormData(map != null ? map : new HashMap<String, String>());
                }

                @Override
                public void onFailure(ImageUploadResult result) {
                    // Subclasses get null to mark the failure before the toast appears.
                    notifyFormData(null);
                    String desc = getString(R.string.Failed_to_upload_image);
                    if (result != null) {
                        // When a result is given, its message is appended to the localized failure
                        // text after a full-width comma.
                        desc = desc + "，" + result.msg;
                    }
                    getMaterialItem();
                    ToastUtil.showText(desc);
                }
            });
        } else {
            notifyFormData(baseData);
        }
    }

    /**
     * Returns null if any map is null; otherwise MapUtils.remapByValue updates formData in place
     * from the upload result and the path map, and formData itself is returned.
     */
    public final HashMap<String, String> mergeFormData(HashMap<String, String> uploadResult, HashMap<String, String> pathMap, HashMap<String, String> formData) {
        if (uploadResult == null || pathMap == null || formData == null)
            return null;
        MapUtils.remapByValue(uploadResult, pathMap, formData);
        return formData;
    }
}

/*
 * Makes sure the "segment" and "head" model files exist before a feature needs them. loadModels
 * first checks the resource service's list of loaded paths on disk and calls onReady at once if
 * every file is there. Otherwise it registers a lazily built listener, starts a download and shows
 * a progress dialog. Later success, failure, retry and cancel events come back through that
 * listener and the Callback. The cancelled flag, the listener and the single progress dialog are
 * instance state shared by these paths.
 */
package app.bridge;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velrolin.imageeditor.R;
import com.dralavo.venus.VenusResourceService;

import app.venus.VenusCallback;

import app.common.util.ActivityUtils;
import app.log.Logger2;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

import tv.athena.core.axis.Axis;

public class VenusModelChecker {
    public static final String[] modelTypes = {
        "segment",
        "head"
    };


    /** 如果有效, 回调 cb#onReady() */
    public boolean loadModels(Callback cb) {
        //1. 判断是否存在
        final String[] modelTypes = getModelTypes();
        // Returns true only on this synchronous path; in every other case the result arrives later
        // through cb.
        if (hasModelFiles(modelTypes)) {
            cb.onReady();
            return true;
        }

        //2. 如果不存在, 开始下载
        final VenusResourceService resourceService = Axis.Companion.getService(VenusResourceService.class);
        // Without the service nothing can be downloaded, so false is returned and cb is never
        // called.
        if (resourceService == null) {
            return false;
        }

        final DialogInterface.OnCancelListener cancelListener = this::onCancel;
        // The listener is built only once and reused, so its callbacks keep the cb and
        // cancelListener captured by the first call that created it.
        if (modelListener == null) {
            modelListener = new VenusCallback() {
                @Override
                public void onSingleVenusLoading(@NotNull String modelType, float progress) {
                    Log.d("MagicPicVenusChecker", "onSingleVenusLoading() modelType = [" + modelType + "], progress = [" + progress + "]");
                    if (!cancelled) {
                        // Progress is a fraction; for example 0.426 becomes (int) 42.6 = 42 and
                        // shows "Loading files…42%". The dialog is not reopened once the user has
                        // cancelled.
                        showProgress(
                            String.format(Locale.US, "Loading files…%d%%", (int) (progress * 100)),
                            cancelListener
                        );
                    }
                }

                @Override
                public void onSingleVenusSuccess(@NotNull String modelType, @NotNull String[] modelPaths) {
                    // Resource files of the models has been successfully loaded
                    Logger2.log("MagicPicVenusChecker", "onSingleVenusSuccess() : modelType = [" + modelType + "]");
                    // Success is reported per model type, so with two types the first success
                    // usually finds the other still missing and does nothing. The chain finishes
                    // only when every file of every type is on disk.
                    if (hasModelFiles(getModelTypes())) {
                        unregisterListener();
                        hideProgress();
                        cb.onReady();
                        if (cancelled) {
                        }
                    }
                }

                private void retryLoad(DialogInterface.OnCancelListener cancelListener,
                                       VenusResourceService resourceService,
                                       DialogInterface dialog, int which) {
                    cancelled = false;
                    showProgress("Loading files…0%", cancelListener);
                    // Unregisters before registering again so the same listener is not attached
                    // twice, then restarts the full load.
                    unregisterListener();
                    resourceService.register(modelListener);
                    resourceService.startLoad("MagicPicVenusChecker onSingleVenusFail", getModelTypes());
                }

                private void cancelRetry(DialogInterface dialog, int which) {
                    cancelled = true;
                }

                @Override
                public void onSingleVenusFail(@NotNull String modelType, Throwable e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    Logger2.log("MagicPicVenusChecker", "onSingleVenusFail() : modelType = [" + modelType + "]");

                    unregisterListener();

                    // check if download fail is caused by space issue
                    boolean isSpaceNotEnough = false;

                    // if download fail and space is not enough, notify user
                    String error = e.getMessage();
                    // The check is case-insensitive. A null message is treated as a general
                    // failure, not a lack of space.
                    if (error != null && error.toLowerCase(Locale.US).contains("no space left")) {
                        isSpaceNotEnough = true;
                    }

                    // The retry alert is only shown for a failure of one of this checker's own
                    // model types. The loop stops after the first match.
                    for (String type : getModelTypes()) {
                        if (modelType.equals(type)) {
                            hideProgress();
                            String message;
                            if (isSpaceNotEnough) {
                                message = context.getString(R.string.str_venus_model_load_fail_no_space);
                            } else {
                                message = context.getString(R.string.str_venus_model_load_fail);
                            }
                            showRetryAlert(message,
                                (dialog, which) -> retryLoad(cancelListener, resourceService, dialog, which),
                                (dialog, which) -> cancelRetry(dialog, which)
                            );
                            break;
                        }
                    }

                    // onError is called for every failure, whether or not an alert was shown, and
                    // the error may be null.
                    cb.onError(error);
                }

                @Override
                public String[] validModelTypeList() {
                    return getModelTypes();
                }
            };
        }
        // Clears any earlier cancel. The listener is registered before startLoad so it receives
        // events from this load.
        cancelled = false;
        showProgress("Loading files…0%", cancelListener);
        resourceService.register(modelListener);
        resourceService.startLoad("MagicPicVenusChecker loadVenusModelForMagicPic", getModelTypes());
        return false;
    }

    public Context context;
    /**
     * Set when the progress dialog is cancelled or a retry is declined. While it is true, progress
     * updates do not show the dialog.
     */
    public boolean cancelled;

    public VenusModelChecker(Context context) {
        this.context = context;
    }

    public VenusCallback modelListener;

    /**
     * Returns the shared static array itself, so changing its elements changes the types every
     * check uses.
     */
    public static String[] getModelTypes() {
        return modelTypes;
    }

    /**
     * A type counts as ready only if it has at least one path and every path exists. For example,
     * segment with paths [a, b] where b is missing returns false. An empty modelTypes array
     * returns true.
     */
    public final boolean hasModelFiles(String[] modelTypes) {
        final VenusResourceService resourceService = Axis.Companion.getService(VenusResourceService.class);
        if (resourceService == null) {
            return false;
        }

        final HashMap<String, String[]> result = resourceService.getVenusModelHadLoadList(modelTypes);
        for (String model: modelTypes) {
            // if not exists (result == null), return immediate
            final String[] files = result.get(model);
            if (files == null || files.length <= 0) {
                return false;
            }

            // validate if all files exist
            boolean readyModel = true;
            for(String file: files) {
                if (!new File(file).exists()) {
                    readyModel = false;
                    break;
                }
            }

            if (!readyModel) {
                return false;
            }
        }
        return true;
    }

    /**
     * Called when the progress dialog is cancelled, for example with the back button, since
     * touches outside it are ignored. It stops further callbacks by unregistering.
     */
    private void onCancel(DialogInterface dialog) {
        cancelled = true;
        unregisterListener();
    }

    public final void unregisterListener() {
        final VenusResourceService resourceService = Axis.Companion.getService(VenusResourceService.class);
        if (resourceService != null && modelListener != null) {
            resourceService.unRegister(modelListener);
        }
    }

    /**
     * One dialog is reused for every progress message. It is created on the first showProgress
     * call.
     */
    public ProgressDialog progressDialog = null;

    public final void showProgress(String msg, DialogInterface.OnCancelListener cancelListener) {
        Activity activity = ActivityUtils.getActivity(context);
        // Does nothing when the context resolves to no activity or a destroyed one, so no dialog
        // is shown in those cases.
        if (activity == null || activity.isDestroyed()) {
            return;
        }

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(msg);
            progressDialog.setCanceledOnTouchOutside(false);
        } else {
            progressDialog.setMessage(msg);
        }

        // The cancel listener is set again on each call, because the reused dialog may have been
        // created with an earlier one.
        progressDialog.setOnCancelListener(cancelListener);
        progressDialog.show();
    }

    public final void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public final void showRetryAlert(String msg,
                                DialogInterface.OnClickListener retry,
                                DialogInterface.OnClickListener cancel) {
        Activity activity = ActivityUtils.getActivity(context);
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        // Not cancelable, so the user must press retry or cancel to close it.
        new AlertDialog.Builder(activity)
            .setMessage(msg)
            .setNegativeButton(R.string.cancel, cancel)
            .setPositiveButton(R.string.retry, retry)
            .setCancelable(false)
            .show();
    }

    /**
     * onReady may run synchronously inside loadModels or later from the download listener, and
     * onError receives the failure message.
     */
    public interface Callback {
        void onReady();

        void onError(String error);
    }
}

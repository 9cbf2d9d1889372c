/*
 * Base screen that the app's activities extend. It gates startup on free internal storage,
 * registers with SlyBridge for exit, kick-off, login-failure and foreground events, and runs its
 * init hooks in order: uiBeforeInitializeService, onPostInit, then onDelayedInit posted after the
 * window is up. It also runs a runtime-permission flow. requestPermissions stores one callback,
 * the system answer arrives in onRequestPermissionsResult, and a permanent denial leads through
 * the app settings screen back to onActivityResult, which retries. onDestroy unsubscribes, drops
 * pending main-thread work, clears view references held by system services and disposes Rx
 * subscriptions.
 */
package com.bi.baseui.basecomponent;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.bi.baseapi.app.AppForeGroundStateEvent;
import com.bi.baseapi.service.login.ILoginService;
import com.bi.baseapi.user.KickOffEvent;
import com.bi.baseapi.user.LoginFailEvent;
import com.bi.baseui.R;
import com.bi.baseui.detector.ShakeDetectorWrapper;
import com.bi.baseui.dialog.ConfirmDialog;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.ImeUtil;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.pref.CommonPref;

import androidx.annotation.NonNull;
import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import app.common.device.permission.MediaPermissionChecker;
import app.common.event.lifecycle.ExitApplicationEvent;
import app.common.ui.toast.ToastCompat;
import app.util.permission.ToastUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import tv.athena.annotation.MessageBinding;
import tv.athena.core.axis.Axis;
import tv.athena.core.sly.SlyBridge;

/**
 * 表示对应不同View的Activity
 */
public class BaseActivity extends RxAppCompatActivity {

    /**
     * Callback for the one permission request in flight; it is cleared once that request resolves,
     * so a newer request replaces an older one.
     */
    public PermissionCallback permissionCallback;
    /**
     * Holds a request that the user denied with "don't ask again"; onActivityResult replays it on
     * return from the settings screen.
     */
    public PermissionCallback pendingCallback;
    public PermissionResultHandler permissionResultHandler;
    public PermissionResultHandler pendingResultHandler;
    public String[] pendingPermissions;
    public AlertDialog settingsDialog;

    public Context activityContext;

    /**
     * 是否处于 resume 状态
     */
    public boolean mIsResume = false;

    /**
     * The disposable collector.
     */
    public io.reactivex.disposables.CompositeDisposable disposable;

    /**
     * Bound to the main looper; onDestroy removes all of its callbacks, which also cancels a
     * delayed init that has not run yet.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public void onPostInit() {

    }

    /**
     * Hook for UI set-up that must run before the app's services are initialized; called in
     * onCreate just before onPostInit.
     */
    public void uiBeforeInitializeService() {

    }

    @CallSuper
    public void onDelayedInit() {

    }

    /**
     * Second hop: reached from a decor-view post in onCreate, it posts again so that onDelayedInit
     * runs in a later main-thread message rather than inside the attach pass.
     */
    private void scheduleDelayedInit() {
        mainHandler.post(this::runDelayedInit);
    }

    /**
     * Final and synchronized, so subclasses can change only onDelayedInit, and two calls cannot
     * overlap.
     */
    public final synchronized void runDelayedInit() {
        onDelayedInit();
    }

    public interface PermissionCallback {
        void onDenied();

        void onGranted();
    }

    public interface PreRequestPermissionCallback extends PermissionCallback {
        void onBeforeRequest();
    }

    public interface ActivityCallback {
        void onStart();

        void onEnd();
    }

    /**
     * Lets a caller decide whether a result counts as success; without one, every entry must be
     * granted.
     */
    public interface PermissionResultHandler {
        /**
         * 权限处理
         *
         * @param permissions  申请的权限列表
         * @param grantResults 返回的权限申请结果
         * @return 返回true表示权限申请成功，false不成功
         */
        boolean onPermissionsResult(@NonNull String[] permissions, @NonNull int[] grantResults);
    }

    // 保存申请权限之后的回调接口，每次申请支持只能保存一个，申请完成之后会重新赋值为null
    public void requestPermissions(PermissionCallback callback, PermissionResultHandler permissionResultHandler, @NonNull String... permissions) {
        // A null or empty list returns before the callback is stored, so that callback is never
        // invoked.
        if (permissions == null || permissions.length == 0) {
            return;
        }
        this.permissionCallback = callback;
        this.permissionResultHandler = permissionResultHandler;

        // 6.0以下
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || hasPermissions(permissions)) {
            if (permissionCallback != null) {
                permissionCallback.onGranted();
                permissionCallback = null;
                this.permissionResultHandler = null;
            }
        } else {
            if (callback instanceof PreRequestPermissionCallback) {
                ((PreRequestPermissionCallback) callback).onBeforeRequest();
            }
            // The answer comes back later to onRequestPermissionsResult under request code 202.
            requestPermissionsCompat(permissions);
        }
    }

    /**
     * 无需自己处理结果，内部已经处理异步结果
     */
    public void requestPermissionsSimple(PermissionCallback callback, @NonNull String... permissions) {
        requestPermissions(callback, null, permissions);
    }

    /**
     * Uses reflection to null the named fields of sourceObj that hold a View bound to this
     * activity, either directly or through one ContextWrapper layer, so that object stops reaching
     * the destroyed screen. Only fields declared on the object's own class are scanned, not
     * inherited ones. An error on one field is printed and the loop goes on to the next.
     */
    public void clearViewFields(Object sourceObj, List<String> fieldNames) {
        if ((sourceObj == null) || (fieldNames == null) || fieldNames.isEmpty()) {
            return;
        }
        Field[] fields = null;
        if (sourceObj.getClass() != null) {
            fields = sourceObj.getClass().getDeclaredFields();
        }
        if ((fields == null) || (fields.length <= 0)) {
            return;
        }
        for (Field f : fields) {
            if (fieldNames.contains(f.getName())) {
                try {
                    if (!f.isAccessible()) {
                        f.setAccessible(true);
                    }
                    Object obj = f.get(sourceObj);
                    // Fields holding a view from another context are left as they are.
                    if ((obj != null) && (obj instanceof View)) {
                        // 避免泄露当前Activity视图引用
                        View activityView = (View) obj;
                        if (activityView.getContext() == this) {
                            f.set(sourceObj, null);
                        } else if (activityView.getContext() instanceof ContextWrapper) {
                            Context baseCtx = ((ContextWrapper) activityView.getContext()).getBaseContext();
                            if (baseCtx == this) {
                                f.set(sourceObj, null);
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void requestPermissionsCompat(String... permissions) {
        // 202 must match the code checked in onRequestPermissionsResult; results with any other
        // code go to the superclass.
        androidx.core.app.ActivityCompat.requestPermissions(this, permissions, 202);
    }

    public void setFullScreen() {
        // The window flag hides the status bar; from API 19 the system UI flags also hide the
        // navigation bar and keep both hidden after edge swipes.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
    }

    public void setStatusBarColor(int color) {
        // Below API 23 the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(color);
        }
    }

    public void showConfirmDialog(String content, ConfirmDialog.Builder.ConfirmListener listener) {
        showConfirmDialogCancelable(content, true, listener);
    }

    public void showConfirmDialogCancelable(String content, boolean isCancelable, ConfirmDialog.Builder.ConfirmListener listener) {
        new ConfirmDialog.Builder()
                .title(content)
                .canceledOnTouchOutside(isCancelable)
                .confirmText(getString(R.string.btn_confirm))
                .confirmListener(listener)
                .hideCancel(true)
                .build()
                .showInActivity(this);
    }


    public static boolean checkCameraAndMic(BaseActivity activity, boolean isFacingFront) {
        return activity.checkCameraAndMicPermission(isFacingFront);
    }

    /**
     * Returns true when a permission is missing and a dialog was shown, and false when both are
     * held; the camera is checked first, so at most one dialog appears.
     */
    public final boolean checkCameraAndMicPermission(boolean isFacingFront) {
        if (!hasCameraPermission(isFacingFront)) {
            showConfirmDialog(getString(R.string.no_camera_permission), null);
            return true;
        }

        if (!hasMicPermission()) {
            showConfirmDialog(getString(R.string.no_mic_permission), null);
            return true;
        }
        return false;
    }

    public boolean checkCameraAndMicPermissionWithListener(boolean isFacingFront, ConfirmDialog.Builder.ConfirmListener listener) {
        if (!hasCameraPermission(isFacingFront)) {
            showConfirmDialog(getString(R.string.no_camera_permission), listener);
            return true;
        }

        if (!hasMicPermission()) {
            showConfirmDialog(getString(R.string.no_mic_permission), listener);
            return true;
        }
        return false;
    }

    public void showLowSpaceDialog() {
        new ConfirmDialog.Builder()
                .canceledOnTouchOutside(false)
                .hideCancel(true)
                .content(this.getResources().getString(R.string.low_space_warning))
                .confirmText(this.getResources().getString(R.string.low_space_warning_confirm))
                .confirmListener(new ConfirmDialog.Builder.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Finishes only a screen that is still alive; isDestroyed exists only from
                        // API 17, so older versions check isFinishing alone.
                        if (!isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())) {
                            finish();
                        }
                    }
                })
                .build()
                .showInActivity(BaseActivity.this);
    }

    public final void showPermissionSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.allow_permission_in_setting_hint)
                .setPositiveButton(R.string.btn_confirm, this::goToAppSettings)
                .setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Starts the settings screen for a result with code 203, so onActivityResult can retry the
     * pending request on return.
     */
    private void goToAppSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, SETTING_REQUEST_CODE);
    }


    public void showToast(String text) {
        showToastWithDuration(text, Toast.LENGTH_SHORT);
    }

    public void showToastWithDuration(String text, int duration) {
        try {
            ToastUtil.show(text, duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispose the Subscriptions.
     */
    public void disposeSubscriptions() {
        if (disposable != null) {
            disposable.dispose();
        }
    }

    // 判断是否获得权限通过
    public boolean isAllPermissionsGranted(int[] grantResults) {
        // An empty result array counts as not granted; the system can deliver one when a request
        // is interrupted. {GRANTED, DENIED} also returns false, at the second entry.
        if (grantResults.length < 1) {
            return false;
        } else {
            for (int value : grantResults) {
                if (value != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean isActivityAlive() {
        return !isFinishing() &&
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed());
    }

    public boolean hasPermissions(String... permissions) {
        for (String permission : permissions) {
            // Below API 23 the check is skipped and every permission counts as granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    androidx.core.content.ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public boolean hasMicPermission() {
        return MediaPermissionChecker.checkMicPermission();
    }

    public boolean hasCameraPermission(boolean isFacingFront) {
        return MediaPermissionChecker.checkCameraPermission(isFacingFront);
    }

    public final AlertDialog createSettingsDialog() {
        return new AlertDialog.Builder(this)
                .setMessage("是否打开环境设置？")
                .setPositiveButton(R.string.btn_confirm, this::openEnvSettings)
                .setNegativeButton(R.string.btn_cancel, (d, which) -> {

                })
                .create();
    }

    /**
     * Creates the dialog once and reuses it, and skips show while it is visible, so repeated
     * shakes do not stack dialogs. It returns Unit to fit the Kotlin function type passed to the
     * shake detector.
     */
    private Unit showSettingsDialog() {
        if (settingsDialog == null) {
            settingsDialog = createSettingsDialog();
        }
        if (!settingsDialog.isShowing()) {
            settingsDialog.show();
        }
        return Unit.INSTANCE;
    }

    public boolean isResume() {
        return mIsResume;
    }

    private static final int SETTING_REQUEST_CODE = 203;

    private void openEnvSettings(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent();
        // The target is named by a class-name string in this app's package, so nothing is checked
        // at compile time; startActivity throws if no such activity is declared.
        intent.setClassName(this, "com.bi.minivideo.env.EnvSettingActivity");
        startActivity(intent);
    }

    /**
     * 华为手机下GestureBoostManager的bug
     */
    public static Object gestureBoostManager;

    /**
     * Static, so the reflected manager and its context field are resolved once and shared by every
     * activity.
     */
    public static Field gestureBoostContextField;

    /**
     * Nulls the manager's stored context so it no longer points at a destroyed activity. If init
     * failed, the static fields are null, and the resulting exception is caught and logged.
     */
    public void fixHuaWeiMemoryLeak() {
        if (!"HUAWEI".equals(Build.MANUFACTURER) || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        try {
            if (gestureBoostContextField.get(gestureBoostManager) != null) {
                gestureBoostContextField.set(gestureBoostManager, null);
            }
        } catch (Throwable t) {
            MLog.error("BaseActivity", "fixHuaWeiMemoryLeak t:" + t);
        }

    }

    public final void initHuaWeiGestureBoost() {
        if (!"HUAWEI".equals(Build.MANUFACTURER) || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        // Already resolved by an earlier activity.
        if (gestureBoostContextField != null && gestureBoostManager != null) {
            return;
        }
        try {
            Class<?> gestureBoostClass = Class.forName("android.gestureboost.GestureBoostManager");
            Field managerField = gestureBoostClass.getDeclaredField("sGestureBoostManager");
            managerField.setAccessible(true);
            // The field is static, so the receiver passed to get is ignored.
            gestureBoostManager = managerField.get(gestureBoostClass);

            gestureBoostContextField = gestureBoostClass.getDeclaredField("mContext");
            gestureBoostContextField.setAccessible(true);
        } catch (Throwable t) {
            MLog.error("BaseActivity", "initHuaWeiGestureBoostManagerClassContextField t:" + t);
        }
    }

    public void fixInputMethodMemoryLeak() {
        InputMethodManager inputMgr = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Input-method manager fields that can keep the last focused view, and through it this
        // activity, reachable after destroy.
        List<String> fields = Arrays.asList("mCurRootView", "mServedView", "mNextServedView");
        clearViewFields(inputMgr, fields);
    }

    public Context getActivityContext() {
        return activityContext;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SETTING_REQUEST_CODE) {
            // 从设置页面返回后重新申请之前被拒绝的权限
            if (pendingCallback != null && pendingPermissions.length > 0) {
                // The pending fields are cleared right after the replay, so a later return from
                // settings does not repeat it; a denial there can save the request again.
                requestPermissions(pendingCallback, pendingResultHandler, pendingPermissions);
                pendingCallback = null;
                pendingResultHandler = null;
                pendingPermissions = null;
            }
        }
    }

    @Override
    @CallSuper
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before anything else: with too little free internal space the screen shows a
        // toast and finishes without subscribing or running any init hook.
        if (!isInternalStorageReady()) {
            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.low_space_warning), Toast.LENGTH_SHORT);
            ToastCompat.hook(toast);
            toast.show();
            finish();
            return;
        }
        // Lets the @MessageBinding handlers below receive their events; onDestroy undoes it.
        SlyBridge.INSTANCE.subscribe(this);
        activityContext = this;
        initHuaWeiGestureBoost();
        uiBeforeInitializeService();
        onPostInit();
        // The decor-view post runs once the window's view is attached, then scheduleDelayedInit
        // defers onDelayedInit by one more main-thread message.
        getWindow().getDecorView().post(this::scheduleDelayedInit);

        // Shake-to-open environment settings exists only in debuggable builds and can be turned
        // off through a stored preference that defaults to on.
        if (BasicConfig.getInstance().isDebuggable()) {
            if (CommonPref.instance().getBoolean("shake_dectector_switch", true)) {
                new ShakeDetectorWrapper(this, this::showSettingsDialog);
            }
        }
    }

    /** A fragment shown in one of this screen's panels resumed; screens that follow their panels override it. */
    public void onFragmentResumed() {
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
        } catch (IllegalArgumentException e) {
            tv.athena.klog.api.KLog.e("BaseActivity", "onResume error", e);
        }

        mIsResume = true;
    }

    @Override
    public void onPause() {
        // Cleared before super, so handlers that check isResume during the pause already see
        // false.
        mIsResume = false;
        super.onPause();
    }

    @Override
    @CallSuper
    public void onDestroy() {
        // Unsubscribing first keeps events from reaching handlers during teardown; pending
        // main-handler work, including a delayed init, is dropped before super, and Rx
        // subscriptions are disposed last.
        SlyBridge.INSTANCE.unSubscribe(this);
        mainHandler.removeCallbacksAndMessages(null);
        fixInputMethodMemoryLeak();
        fixHuaWeiMemoryLeak();
        super.onDestroy();
        disposeSubscriptions();
    }

    @MessageBinding
    public void onAppForegroundStateChanged(AppForeGroundStateEvent event) {
        MLog.debug("BaseActivity", "onAppForegroundStateChanged:" + event);
        boolean isForeGround = event.isForeGround;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == 202) {
            // 是否权限申请成功, 交给回调接口处理
            boolean isAllPermissionsGranted;
            // A supplied handler decides success; without one, every entry must be granted.
            if (permissionResultHandler != null) {
                isAllPermissionsGranted = permissionResultHandler.onPermissionsResult(permissions, grantResults);
            } else {
                isAllPermissionsGranted = isAllPermissionsGranted(grantResults);
            }

            if (isAllPermissionsGranted) {
                tv.athena.klog.api.KLog.i("BaseActivity", " onPermisssResults true" + permissionCallback);

                if (permissionCallback != null) {
                    permissionCallback.onGranted();
                    permissionCallback = null;
                    permissionResultHandler = null;
                }
            } else {
                tv.athena.klog.api.KLog.i("BaseActivity", " onPermisssResults false" + permissionCallback);

                if (permissionCallback != null) {
                    permissionCallback.onDenied();
                    // 如果申请权限被拒绝且不再提示，则显示跳转到设置页面的对话框
                    for (String permission : permissions) {
                        // Still denied with no rationale to show is taken as a permanent denial.
                        // The whole request is saved for the retry, and the break keeps it to one
                        // dialog per result.
                        if (androidx.core.content.ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED
                                && !androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            pendingCallback = permissionCallback;
                            pendingPermissions = permissions;
                            pendingResultHandler = permissionResultHandler;
                            showPermissionSettingsDialog();
                            break;
                        }
                    }
                    // The in-flight request is cleared either way; only the pending copy survives
                    // for the retry.
                    permissionCallback = null;
                    permissionResultHandler = null;
                }
            }
        } else {
            // Results for other request codes are passed to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @MessageBinding
    public void onExitApplication(ExitApplicationEvent event) {
        // Skips finish when the screen is already finishing, so a repeated exit event does nothing
        // more.
        if (!isFinishing()) {
            finish();
        }
    }

    public void onKickOffHandled(KickOffEvent event) {

    }

    @MessageBinding
    public void onKickOff(KickOffEvent event) {
        // The subclass hook runs even when the screen is paused; the keyboard is hidden only for a
        // live, resumed screen with a login service available.
        onKickOffHandled(event);
        if (isActivityAlive() && isResume()) {
            ILoginService service = Axis.Companion.getService(ILoginService.class);
            if (service != null) {
                ImeUtil.hideIME(this);
            }

        }
    }

    public void onLoginFailHandled(LoginFailEvent event) {

    }

    @MessageBinding
    public void onLoginFail(LoginFailEvent event) {
        // The hook always runs, but only a live, resumed screen hides the keyboard and hands the
        // event's message and code to the login service.
        onLoginFailHandled(event);

        if (isActivityAlive() && isResume()) {
            ILoginService service = Axis.Companion.getService(ILoginService.class);
            if (service != null) {
                ImeUtil.hideIME(this);
                service.doLoginFail(this, event.message, event.code);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        MLog.info("BaseActivity", this + " onNewIntent() intent = " + intent);
        super.onNewIntent(intent);
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public boolean isExternalStorageReady() {
        long availableStorage = 0;
        boolean result = false;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File file = Environment.getExternalStorageDirectory();
            android.os.StatFs stat = new android.os.StatFs(file.getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            availableStorage = blockSize * availableBlocks;
            // Threshold 64 MiB, that is 67,108,864 bytes; unmounted external storage gives false
            // with 0 bytes logged.
            result = availableStorage >= 64 * 1024 * 1024;
        }
        MLog.info("BaseActivity", "isExternalStorageReady():" + result + ", availableStorage = " + availableStorage);
        return result;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // Logged after super returns; for an intent with no explicit component, the logged target
        // is null.
        MLog.info("BaseActivity", "startActivityForResult :  %s -> %s", this, intent.getComponent());
    }

    public boolean isInternalStorageReady() {
        long availableStorage = 0;
        boolean result;
        File file = Environment.getDataDirectory();
        android.os.StatFs stat = new android.os.StatFs(file.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        availableStorage = blockSize * availableBlocks;
        // Free bytes are blockSize × availableBlocks, e.g. 4096 × 100 = 409,600, below the 512 KiB
        // (524,288 bytes) threshold, so onCreate would finish the screen.
        result = availableStorage >= (512L * 1024);
        MLog.debug("BaseActivity", "isInternalStorageReady():" + result + ", availableStorage = " + availableStorage);
        return result;
    }
}

/*
 * Gates entry to the main page on camera, microphone and storage permissions. It shows a guide
 * screen with per-permission icons, a policy link and a button that asks for them.
 * checkPermissions refreshes the granted flags from onCreate, onStart and both request callbacks.
 * Whenever those three are held, it posts the subclass's openMainPage through the main handler,
 * 500 ms later. The guide layout is inflated in onPostInit only while allPermissionsGranted, which
 * also needs location, is false; onDelayedInit goes on to the main page when it is true and
 * external storage is ready.
 */
package com.bi.minivideo.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.bi.baseui.basecomponent.BaseActivity;
import com.yy.mobile.util.CommonUtils;
import com.yy.mobile.util.DeviceUtils;
import com.yy.mobile.util.log.MLog;

import app.video.main.permission.PermissionResult;
import app.video.main.ui.module.guide.permission.PermissionManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;

import app.log.Logger;

public abstract class GuideActivity extends BaseActivity {
    /**
     * Set true by checkPermissions only when camera, microphone, storage and location are all
     * held; nothing here sets it back to false.
     */
    public boolean allPermissionsGranted;
    public boolean cameraGranted;
    public boolean microphoneGranted;
    public boolean storageGranted;
    public boolean locationGranted;
    /**
     * Set once, on the granted path of the button's request, when fine location is held.
     */
    public boolean locationAllowed;
    public PermissionManager permissionManager;
    public String declareUrl = "https://www.videoapp.example/article/declare?lang=";
    /**
     * onPermissionCallback acts only while this is true.
     */
    public boolean permissionRequested = false;

    /**
     * Clickable span that opens its URL with ACTION_VIEW in whatever app handles it, drawn in a
     * fixed color with no underline.
     */
    public static class PolicyLinkSpan extends ClickableSpan {
        public Activity activity;
        public String url;

        public PolicyLinkSpan(Activity activity, String url) {
            this.activity = activity;
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            Uri uri = Uri.parse(url);
            Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(webIntent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#00ff90"));
            ds.setUnderlineText(false);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);
        permissionManager = new PermissionManager(this);
        permissionManager.setCallback((granted, permissionResult) -> onPermissionCallback(granted, permissionResult));

        checkPermissions();

        updatePermissionIcons();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Flags are refreshed on each start while the full set is missing, so a grant made while
        // the activity was stopped is picked up here and can schedule openMainPage.
        if (!allPermissionsGranted) {
            checkPermissions();
            resetState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Full-screen mode is reapplied each time the window regains focus.
        if (hasFocus) {
            setFullScreen();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 202) {
            hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Held in one field so that removeCallbacks matches the same Runnable that postDelayed queued.
     */
    private final Runnable permissionsReadyTask = () -> onPermissionsReady();

    /**
     * Location is not part of this gate. Every call with all three granted replaces any pending
     * openMainPage with one 500 ms later. checkPermissions calls this from onCreate, onStart and both
     * request callbacks.
     */
    public final void schedulePermissionCheck() {
        if (cameraGranted && microphoneGranted && storageGranted) {
            getMainHandler().removeCallbacks(permissionsReadyTask);
            getMainHandler().postDelayed(permissionsReadyTask, 500);
        }
    }

    public abstract void openMainPage();

    private void onPermissionsReady() {
        openMainPage();
    }

    private boolean onPermissionResult(String[] permissions, int[] grantResults) {
        return verifyPermissionResults(permissions, grantResults);
    }

    /**
     * Denied finishes the activity and granted opens the main page; nothing happens until
     * permissionRequested is true.
     */
    private void onPermissionCallback(boolean hasPermission, PermissionResult permissionResult) {
        if (permissionRequested) {
            if (!hasPermission) {
                finish();
            } else {
                openMainPage();
            }
        }
    }

    public final void proceedToMain() {
        openMainPage();
    }

    @Override
    public void onDelayedInit() {
        super.onDelayedInit();
        // Stops here once the activity is finishing or destroyed, so no dialog or page change
        // starts on it.
        if (isDestroyed() || isFinishing()) {
            Logger.info("BaseActivity", "Had Destroyed! Skip");
            return;
        }

        // When external storage is not ready, the low-space dialog is shown instead of going on to
        // the main page.
        if (!isExternalStorageReady()) {
            showLowSpaceDialog();
        } else {
            resumeIfGranted();
        }
    }

    public void resumeIfGranted() {
        if (allPermissionsGranted) {
            proceedToMain();
        }
    }

    @Override
    public void onPostInit() {
        super.onPostInit();
        setFullScreen();
        // When all four permissions are already held, no guide layout is inflated, so initViews
        // and its view lookups are skipped too.
        if (!allPermissionsGranted) {
            setContentView(R.layout.activity_guide);
            initViews();
        }
    }

    public final void initViews() {
        MLog.info("BaseActivity", "initViews begin");
        findViewById(R.id.got_all_button).setOnClickListener(v -> onGotItClicked(v));
        setupPolicyText();
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        MLog.info("BaseActivity", "initViews end");
    }

    private void onGotItClicked(View v) {
        // Taps that CommonUtils.isFastClick(1000) flags as too quick are dropped, so a burst of
        // taps starts one request.
        if (CommonUtils.isFastClick(1000)) {
            return;
        }
        // Five permissions are requested, but the result check needs only camera, audio and write
        // storage. Both outcomes refresh the flags, which may schedule openMainPage. Both also
        // redraw the icons and report "3", with "0" for denied or "1" for granted.
        requestPermissions(new BaseActivity.PreRequestPermissionCallback() {
                @Override
                public void onDenied() {
                    Logger.info("BaseActivity", " onPermissionCallback noPermission");
                    refreshPermissionState(GuideActivity.this);
                    updatePermissionIcons(GuideActivity.this);

                    reportPermission(GuideActivity.this, "3", "0");

                }

                @Override
                public void onGranted() {
                    Logger.info("BaseActivity", " onPermissionCallback has per");
                    refreshPermissionState(GuideActivity.this);
                    updatePermissionIcons(GuideActivity.this);
                    reportPermission(GuideActivity.this, "3", "1");
                    if (GuideActivity.hasPermissions(GuideActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                            && !locationAllowed) {
                        locationAllowed = true;
                    }
                }

                @Override
                public void onBeforeRequest() {

                }
            }, (permissions, grantResults) -> onPermissionResult(permissions, grantResults), Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static void refreshPermissionState(GuideActivity guideActivity) {
        guideActivity.checkPermissions();
    }

    public static void updatePermissionIcons(GuideActivity guideActivity) {
        guideActivity.updatePermissionIcons();
    }

    public final void resetState() {

    }

    public final void updatePermissionIcons() {
        // Granted items are faded to 40% opacity; missing ones stay fully opaque.
        findViewById(R.id.icon_camera).setAlpha(cameraGranted ? 0.4f : 1);
        findViewById(R.id.use_camera_hint).setAlpha(cameraGranted ? 0.4f : 1);

        findViewById(R.id.icon_microphone).setAlpha(microphoneGranted ? 0.4f : 1);
        findViewById(R.id.use_microphone_hint).setAlpha(microphoneGranted ? 0.4f : 1);

        findViewById(R.id.icon_storage).setAlpha(storageGranted ? 0.4f : 1);
        findViewById(R.id.use_storage_hint).setAlpha(storageGranted ? 0.4f : 1);

        findViewById(R.id.icon_location).setAlpha(locationGranted ? 0.4f : 1);
        findViewById(R.id.use_location_hint).setAlpha(locationGranted ? 0.4f : 1);
    }

    public final void checkPermissions() {
        cameraGranted = hasPermissions(Manifest.permission.CAMERA);
        microphoneGranted = hasPermissions(Manifest.permission.RECORD_AUDIO);
        storageGranted = hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        this.locationGranted = hasPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Location counts here but not in schedulePermissionCheck. With camera, microphone and
        // storage held and location denied, this flag stays false and the guide shows, yet
        // openMainPage is still posted.
        if (cameraGranted && microphoneGranted && storageGranted && this.locationGranted) {

            allPermissionsGranted = true;

        }
        schedulePermissionCheck();
    }

    public boolean verifyPermissionResults(@NonNull String[] permissions, @NonNull int[] grantResults) {
        // Empty or mismatched arrays fail. Otherwise only camera, audio and write storage must be
        // granted, with names compared ignoring case. For example, [CAMERA, ACCESS_FINE_LOCATION]
        // with [GRANTED, DENIED] passes. The first of the three that is denied stops the loop with
        // false.
        if (grantResults.length < 1) {
            return false;
        }
        if (permissions.length != grantResults.length) {
            return false;
        }
        boolean checkPass = true;

        for (int i = 0; i < permissions.length; ++i) {
            if ((permissions[i].equalsIgnoreCase(Manifest.permission.CAMERA)
                    || permissions[i].equalsIgnoreCase(Manifest.permission.RECORD_AUDIO)
                    || permissions[i].equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                checkPass = false;
                break;
            }
        }
        return checkPass;
    }

    public static boolean hasPermissions(GuideActivity guideActivity, String[] strings) {
        return guideActivity.hasPermissions(strings);
    }

    public final void setupPolicyText() {
        TextView policyTextView = (TextView) findViewById(R.id.policy);
        String string = getResources().getString(R.string.policy_hint_part1);
        String read = getResources().getString(R.string.policy_hint_part2);

        // Without LinkMovementMethod the text view would not pass taps to the span.
        policyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // The web locale string is appended to declareUrl, which ends in a lang parameter.
        PolicyLinkSpan reedSp = new PolicyLinkSpan(this, declareUrl+ DeviceUtils.getLocaleStringForWeb());
        SpannableStringBuilder builder = new SpannableStringBuilder();

        builder.append(string);
        builder.append(" ");
        builder.append(read);

        // The span covers only the second part and starts one past the first part to skip the
        // space. With a first part of 8 characters and a second of 6, it runs from 9 to 15.
        builder.setSpan(reedSp, string.length() + 1, string.length() + 1 + read.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        policyTextView.setText(builder);
    }

    public static void reportPermission(GuideActivity guideActivity, String paramString, String paramOne) {
        guideActivity.logPermission(paramString, paramOne);
    }

    public final void logPermission(String paramString, String paramOne) {
    }

}

/*
 * An icon that opens a web page with a URL and a command, then applies the file that page returns.
 * A tap notifies the config callback, stores a new CmdDataBundle and starts CmdDataWebViewActivity
 * with it. The view is subscribed to Sly messages only while attached, so a
 * LoadCmdDataSuccessEvent is handled between attach and detach. A result whose bundle id matches
 * the stored bundle is registered as a global resource under the command's key, set as the
 * command's source file and copied on an IO thread next to the current effect. setCmd must run
 * before results arrive, since cmd is used without null checks.
 */
package com.bi.minivideo.main.camera.component;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bi.baseui.basecomponent.BaseActivity;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.edit.globalres.CmdDataBundle;
import com.bi.minivideo.main.camera.edit.globalres.CmdDataWebViewActivity;
import com.bi.minivideo.main.camera.edit.globalres.LoadCmdDataSuccessEvent;
import com.bi.minivideo.main.camera.edit.model.LocalEffectItem;
import com.bi.minivideo.main.camera.record.lua.uitemplate.WebCMD;
import com.yy.mobile.image.SodaCircleImageView;
import com.yy.mobile.util.log.MLog;

import web.globalres.WebGlobalResource;
import app.media.util.FileUtils;

import io.reactivex.Observable;

import java.io.File;

import tv.athena.annotation.MessageBinding;
import tv.athena.core.sly.Sly;

/**
 * Icon that opens a web page for command data and copies the returned file into the effect's directory.
 */
public class WebIcon extends DynamicBaseComponent {
    private static final String WEBICONEVENT = "cmd";
    private static final String TAG = "WebIcon";
    private WebCMD cmd;
    private LocalEffectItem mCurEffectItem;
    private String url;
    private CmdDataBundle mCmdDataBundle = null;
    private io.reactivex.disposables.Disposable mLoadCmdDisposable = null;

    public WebIcon(Context context) {
        super(context);
    }

    @Override
    public void initView(Context context) {
        super.initView(context);
        inflate(context, R.layout.lua_webicon_layout, this);
        buttonImage = findViewById(R.id.button_image);
        buttonTitle = findViewById(R.id.button_title);

        buttonImage.setOnClickListener(this::onIconClicked);
    }

    private void onIconClicked(View view) {
        if (mOnConfigCallback != null) {
            mOnConfigCallback.onComponentSelected(true, false, this, true);
        }
        MLog.info(TAG, "click to CmdDataWebViewActivity url:"+url);
        // The bundle is kept so that onWebResult can recognize its reply by the bundle's mId.
        mCmdDataBundle = new CmdDataBundle(url, cmd);

        // The context must be a BaseActivity, or the cast fails.
        CmdDataWebViewActivity.start((BaseActivity) getContext(), mCmdDataBundle);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribing here and unsubscribing on detach limits result delivery to the time the view
        // is attached.
        Sly.Companion.subscribe(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Sly.Companion.unSubscribe(this);
    }

    public void setCurEffectItem(LocalEffectItem curEffectItem) {
        this.mCurEffectItem = curEffectItem;
    }

    public void setCmd(WebCMD cmd) {
        this.cmd = cmd;
    }

    public void setUrl(String url){
        this.url = url;
    }

    @MessageBinding(scheduler = 0)
    public void onWebResult(LoadCmdDataSuccessEvent event) {
        MLog.info(TAG, "webRespDispatch : " + event.bundle + " " + event.dataFile);
        // Results for another bundle, or results arriving after recycle has cleared the bundle,
        // are ignored.
        if (mCmdDataBundle != null && mCmdDataBundle.mId == event.bundle.mId) {
            WebGlobalResource.getInstance().putResource(getGlobalResourceKey(), event.dataFile);
            cmd.setSrcFile(event.dataFile);
            // Uses the item given to setCurEffectItem; if that is null, only an error is logged.
            updateGlobalResource(mCurEffectItem, event.dataFile);

            if (mOnConfigCallback != null) {
                mOnConfigCallback.onChangeWebResourceFile();
            }
        }
    }

    @Override
    public void updateGlobalResource(LocalEffectItem effectItem, Object object) {
        if (effectItem != null && object != null && object instanceof File) {
            File srcFile = (File) object;
            // 当前特效路径
            File effectDir = new File(effectItem.effectPath);

            // The file goes into the parent of effectPath, under the name given by the command's
            // save-to file, not into effectPath itself.
            File parentFile = effectDir.getParentFile();

            // Both the effect directory and its parent must exist, otherwise the copy is skipped
            // with an error.
            if (!parentFile.exists() || !effectDir.exists()) {
                MLog.error(TAG, "replaceGlobalWebResource effectDir == null, effectPath=" + effectItem.effectPath);
                return;
            }

            // The copy runs on an IO thread and this method returns before it finishes; a failed
            // copy is only logged by the error handler.
            Observable.just(cmd)
                    .doOnNext(item -> {
                        File dest = new File(parentFile, item.getSaveToFile());
                        File sourceFile = srcFile;
                        MLog.info(TAG, "Pre Copy Resouce File Key:%s From: %s TO:%s"
                                , item.getEffectTypeKey(), item.getEffectTypeFileName(), item.getSaveToFile());
                        FileUtils.copyFile(sourceFile, dest);
                        MLog.info(TAG, "After Copy File srcFile=%s DestFile=%s", sourceFile.length(), dest.length());
                    }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(item -> MLog.info(TAG, "Changed EffectItem dir:%s", effectItem.effectPath),
                            e -> MLog.warn(TAG, "Copy Effect Failed %s", Log.getStackTraceString(e)));
        } else {
            MLog.error(TAG, "replaceGlobalWebResource effectItem == null");
        }

    }

    @Override
    public void recycle() {
        super.recycle();
        mCurEffectItem = null;
        // With the bundle cleared, web results still pending are no longer matched.
        mCmdDataBundle = null;
    }

    @Override
    public String getGlobalResourceKey() {
        // Also serves as the WebGlobalResource key under which onWebResult stores the returned
        // file.
        return cmd.getEffectTypeKey();
    }
}

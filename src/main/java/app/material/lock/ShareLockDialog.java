/*
 * Dialog for sharing a material item. When it shows, it fetches the item's image into a cache file
 * in the background. The confirm button hands the item, its description and whatever file is ready
 * to the Callback. The download is an RxJava chain kept in disposable and disposed on dismiss. The
 * cache file name is derived from the URL, so an image already on disk is reused. Cancel dismisses
 * the dialog, while confirm leaves it open.
 */
package app.material.lock;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.ai.fly.R;
import com.bi.basesdk.pojo.MaterialItem;

import app.dialog.BaseDialog;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import app.common.util.DownloadTagUtil;
import app.stats.StatsReporter;
import app.download.DownloadApi;
import app.download.DownloadResult2;
import app.log.Logger;

import java.io.File;

import tv.athena.util.RuntimeInfo;

/**
 * 素材分享
 */
public class ShareLockDialog extends BaseDialog {

    public MaterialItem item;
    public Disposable disposable;
    public Callback callback;
    /**
     * Null until a finished download is confirmed on disk. Volatile so the value written by the
     * download subscriber is visible when the click handler reads it.
     */
    public volatile File pictureFile;

    public ShareLockDialog(Activity activity, MaterialItem item) {
        super(activity);

        this.item = item;
        // The listener fields used here are already set, because instance field initializers run
        // after super() and before this body, wherever they are declared.
        dialog.setContentView(R.layout.material_share_lock_layout);
        dialog.findViewById(R.id.share_dialog_yes_btn).setOnClickListener(clickListener);
        dialog.findViewById(R.id.share_dialog_no_btn).setOnClickListener(clickListener);
        setWidthRatio(0.833f);

        dialog.setOnShowListener(showListener);
        dialog.setOnDismissListener(dismissListener);
    }

    public DialogInterface.OnShowListener showListener = dialog -> ShareLockDialog.this.onShow(dialog);
    public DialogInterface.OnDismissListener dismissListener = dialog -> ShareLockDialog.this.onDismiss(dialog);

    private void onShow(DialogInterface dialog) {
        startDownloadPicture();
        StatsReporter.getInstance().onEvent("MaterialShareLockShow");
    }

    private void onDismiss(DialogInterface dialog) {
        disposeDownload();
    }


    /**
     * Stops the running chain. The field keeps its reference, and the next show replaces it with a
     * new subscription.
     */
    public final void disposeDownload() {
        if (disposable != null) {
            disposable.dispose();
        }
    }


    /**
     * The extension is png when the string contains png anywhere, otherwise jpg; the base is
     * DownloadTagUtil.getTag of the whole string.
     */
    public final String buildPictureName(String url) {
        String postName = url.contains("png") ? "png" : "jpg";
        return String.format("%s.%s", DownloadTagUtil.getTag(url), postName);
    }

    /**
     * Prefers the external cache directory and falls back to the internal one. Example: a URL
     * ending in .png arrives as tag.png and comes out as getTag("tag.png") followed by .png.
     */
    public final File getLocalPictureFile(String name) {
        // 传入的名称会再生成一次文件名
        String fileName = buildPictureName(name);
        Context context = RuntimeInfo.getAppContext();
        File dir = context.getExternalCacheDir();
        try {
            // getExternalCacheDir can return null; dir.exists() then throws, the exception is
            // logged, and the null check below picks the internal cache directory.
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            Logger.error("ShareLockDialog", e, "getShareLocalFile fail");
        }

        if (dir != null && dir.exists()) {
            return new File(dir, fileName);
        } else {
            return new File(context.getCacheDir(), fileName);
        }
    }


    private ObservableSource<DownloadResult2> downloadPicture(String url) throws Exception {
        File file = getLocalPictureFile(buildPictureName(url));
        // A cached copy is reported as a status 1 result with zero sizes, the same status that
        // onDownloadResult accepts.
        if (file.exists()) {
            //文件已存在，不下载了
            return Observable.just(new DownloadResult2(file.getAbsolutePath(), url, 1, 0L, 0L));
        }

        return DownloadApi.downloadLatest(url, file.getAbsolutePath());
    }


    /**
     * Turns any upstream failure into a status 2 result with no path, so the chain ends normally
     * and pictureFile stays unchanged.
     */
    private DownloadResult2 onDownloadError(Throwable error) throws Exception {
        Logger.error("ShareLockDialog", error, "starDownloadPicture fail, url=%s", item.biRequiredExt.img);
        return new DownloadResult2(null, null, 2, error);
    }

    private void onDownloadResult(DownloadResult2 result) throws Exception {
        // Only a status 1 result whose file exists is kept; every other result is ignored.
        if (result.status == 1 && !TextUtils.isEmpty(result.filePath)) {
            File file = new File(result.filePath);
            if (file.exists()) {
                pictureFile = file;
            }
        }
    }

    public final void startDownloadPicture() {
        // Without an image URL no download starts, and disposable keeps its previous value.
        if (item == null || item.biRequiredExt == null || TextUtils.isEmpty(item.biRequiredExt.img)) {
            Logger.warn("ShareLockDialog", "starDownloadPicture fail. No vail url");
            return;
        }

        // flatMap runs downloadPicture, which may throw, and onErrorReturn catches that too. The
        // error consumer therefore only receives exceptions thrown inside onDownloadResult.
        disposable = Observable.just(item.biRequiredExt.img)
                .flatMap(url -> downloadPicture(url))
                .onErrorReturn(error -> onDownloadError(error))
                .subscribe(result -> onDownloadResult(result), ex -> {
                    Logger.logError("ShareLockDialog", "starDownloadPicture error", ex);
                });

    }


    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.share_dialog_yes_btn) {
                if (callback != null) {
                    // pictureFile may still be null if the download has not finished or has
                    // failed; the callback receives it as is.
                    String desc = item.biRequiredExt == null ? null : item.biRequiredExt.desc;
                    callback.onConfirm(item, desc, pictureFile);
                }

                StatsReporter.getInstance().onEvent("MaterialShareLockConfirmClick");
            } else {
                dismissDialog();
                StatsReporter.getInstance().onEvent("MaterialShareLockCancelClick");
            }
        }
    };

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onConfirm(MaterialItem item, String desc, File picture);
    }

}

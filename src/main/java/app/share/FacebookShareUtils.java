/*
 * Wraps Facebook sharing for one activity: links and videos go through a ShareDialog whose results
 * reach a caller's ShareCallback through ShareCallbackAdapter, while images go through a system
 * chooser limited to the Facebook package. Each dialog share checks whether the dialog can show,
 * then whether Facebook is installed, then launches the Facebook app and checks again; if it still
 * cannot show, the whole share repeats once, guarded by retried. Before each show the dialog's
 * previous callback is unregistered, so only the newest is active, and onDestroy unregisters it
 * too.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.ai.fly.base.R;
import com.bi.basesdk.AppService;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.yy.mobile.config.BasicConfig;

import app.filecache.FileUris;
import app.filecache.MediaStoreHelper;

import app.common.util.media.MediaSaver;
import app.util.permission.ToastUtil;

import app.log.Logger;

import java.io.File;

import tv.athena.core.axis.Axis;
import tv.athena.util.RuntimeInfo;

public class FacebookShareUtils {

    public ShareDialog shareDialog;
    public Activity activity;
    public CallbackManager callbackManager;
    /**
     * Nothing in this class sets it back to false, so after one retry every later failed share on
     * this instance only shows an error toast.
     */
    public boolean retried = false;

    /**
     * Caller-facing result interface; the success method gets no Sharer.Result.
     */
    public interface ShareCallback {
        void onSuccess2();

        void onCancel();

        void onError(Exception e);
    }

    /**
     * Each instance gets its own CallbackManager and a ShareDialog bound to the given activity.
     */
    public FacebookShareUtils(Activity activity) {
        this.activity = activity;
        this.callbackManager = CallbackManager.Factory.create();
        this.shareDialog = new ShareDialog(activity);
    }

    /**
     * Counts the app as installed when the package manager offers a launch intent for its package.
     */
    public final boolean isFacebookInstalled() {
        Context context = BasicConfig.getInstance().getAppContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.facebook.katana");
        if (intent == null) {
            return false;
        }
        return true;
    }

    /**
     * Tests the three package flags in order and returns the first match; a null service or no
     * match falls back to the tag of the last flag.
     */
    public final String getHashtag() {
        String tag;
        AppService iUserService = Axis.Companion.getService(AppService.class);
        if (iUserService != null && iUserService.isNoizzPkg()) {
            tag = "#Noizz";
        } else if (iUserService != null && iUserService.isMvBitPkg()) {
            tag = "#MvBit";
        } else if (iUserService != null && iUserService.isVFlyPkg()) {
            tag = "#VFly";
        } else {
            tag = "#VFly";
        }
        return tag;
    }

    /**
     * Forwards Facebook SDK results to a ShareCallback, dropping the Sharer.Result; every event is
     * ignored when the callback is null.
     */
    public static class ShareCallbackAdapter implements FacebookCallback<Sharer.Result> {
        public ShareCallback callback;

        public ShareCallbackAdapter(ShareCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            if (callback != null) {
                callback.onSuccess2();
            }
        }

        @Override
        public void onCancel() {
            if (callback != null) {
                callback.onCancel();
            }
        }

        @Override
        public void onError(FacebookException error) {
            if (callback != null) {
                callback.onError(error);
            }
        }
    }

    public void onDestroy() {
        unregisterCallback2();
    }

    /**
     * Launch intents from getLaunchIntentForPackage carry FLAG_ACTIVITY_NEW_TASK, which starting
     * from the application context needs; any exception from startActivity is logged and
     * swallowed.
     */
    public final void openFacebook() {
        PackageManager pm = RuntimeInfo.getAppContext().getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage("com.facebook.katana");
        try {
            RuntimeInfo.getAppContext().startActivity(intent);
        } catch (Exception e) {
            Logger.error("FaceBookShareUtils", "open facebook failed", e);
        }
    }

    /**
     * Registers a fresh adapter each time, so callers unregister first to keep a single callback
     * for the dialog's request code.
     */
    public final void registerShareCallback(ShareCallback callback) {
        if (shareDialog != null && callbackManager != null) {
            shareDialog.registerCallback(callbackManager, new ShareCallbackAdapter(callback));
        }
    }

    /**
     * A null or empty url reports an error to the callback instead of sharing. The hashtag is the
     * package tag plus the caller's tag after a space: tag "#fun" gives "<package tag> #fun".
     */
    public void shareLink(String tag, String url, ShareCallback callback) {
        if (!TextUtils.isEmpty(url)) {
            String hashTag = "";
            String hashtag = getHashtag();
            hashTag += hashtag;
            if (!TextUtils.isEmpty(tag)) {
                hashTag += " " + tag;
            }

            ShareHashtag shareHashtag = new ShareHashtag.Builder()
                    .setHashtag(hashTag)
                    .build();
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .setShareHashtag(shareHashtag)
                    .build();

            // Class-level check of whether a link dialog can show at all.
            boolean canShow = ShareDialog.canShow(ShareLinkContent.class);
            if (!canShow) {
                // Not installed: toast and stop without notifying the callback.
                if (!isFacebookInstalled()) {
                    ToastUtil.showToast(R.string.facebook_not_install);
                    return;
                }
                canShow = ShareDialog.canShow(ShareLinkContent.class);
            }

            boolean opened = false;
            // Installed but still unable to show: launch the Facebook app, then test once more.
            if (!canShow) {
                opened = true;
                openFacebook();
                canShow = ShareDialog.canShow(ShareLinkContent.class);
            }

            if (canShow && callbackManager != null) {
                unregisterCallback2();
                registerShareCallback(callback);
                shareDialog.show(linkContent);
            } else if (retried || !opened) {
                ToastUtil.showToast(R.string.share_error);
            } else {
                // First failure after opening the app: mark retried and run the whole flow once
                // more.
                retried = true;
                shareLink(tag, url, callback);
            }
        } else {
            if (callback != null) {
                callback.onError(new Exception("url is null"));
            }
        }
    }

    /**
     * Returns false for a null path or when the chooser cannot start. With scoped storage FileUris
     * builds the Uri for the file; otherwise the image is inserted into the media store and that
     * Uri is shared.
     */
    public boolean shareImage(String path) {
        if (path == null) {
            return false;
        }

        Intent textIntent = new Intent();
        textIntent.setAction(Intent.ACTION_SEND);
        textIntent.setType("image/*");
        Uri uriSendImage = MediaSaver.useScopedStorage() ? FileUris.buildFileUri(activity, new File(path), true)
                : MediaStoreHelper.insertImage(path, new File(path).getName(), "result_image");
        textIntent.putExtra(Intent.EXTRA_STREAM, uriSendImage);
        textIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION); // 临时授予对Uri的权限
        textIntent.setPackage("com.facebook.katana");

        try {
            activity.startActivity(Intent.createChooser(textIntent, activity.getResources().getString(R.string.str_share_to)));
        } catch (Exception e) {
            ToastUtil.showToast(R.string.share_error);
            return false;
        }

        return true;
    }

    /**
     * Shares with the package hashtag only.
     */
    public void shareVideo(String filePath, ShareCallback callback) {
        String hashTag = getHashtag();
        shareVideoWithTag(filePath, hashTag, callback);
    }

    /**
     * Same flow as shareLink for a local video, except an empty path errors with its own message
     * and the tag replaces the package hashtag rather than extending it; an empty tag falls back
     * to the package hashtag.
     */
    public void shareVideoWithTag(String filePath, String tag, ShareCallback callback) {
        if (!TextUtils.isEmpty(filePath)) {
            // With scoped storage a plain file Uri is used; otherwise the video is inserted into
            // the media store.
            Uri uriSendVideo = MediaSaver.useScopedStorage() ? Uri.fromFile(new File(filePath))
                    : MediaStoreHelper.insertVideo(filePath, new File(filePath).getName(), "result_image");
            ShareVideo video = new ShareVideo.Builder().setLocalUrl(uriSendVideo)
                    .build();

            ShareHashtag shareHashtag = new ShareHashtag.Builder()
                    .setHashtag(TextUtils.isEmpty(tag) ? getHashtag() : tag)
                    .build();

            ShareVideoContent content = new ShareVideoContent.Builder()
                    .setVideo(video)
                    .setShareHashtag(shareHashtag)
                    .build();

            // Checks this particular content against the dialog's modes, not just the content
            // class.
            boolean canShow = shareDialog.canShow(content);
            if (!canShow) {
                if (!isFacebookInstalled()) {
                    ToastUtil.showToast(R.string.facebook_not_install);
                    return;
                }
                canShow = shareDialog.canShow(content);
            }

            boolean opened = false;
            if (!canShow) {
                opened = true;
                openFacebook();
                canShow = shareDialog.canShow(content);
            }

            if (canShow && callbackManager != null) {
                unregisterCallback2();
                registerShareCallback(callback);
                shareDialog.show(content);
            } else if (retried || !opened) {
                ToastUtil.showToast(R.string.share_error);
            } else {
                retried = true;
                shareVideoWithTag(filePath, tag, callback);
            }
        } else {
            if (callback != null) {
                callback.onError(new Exception("filePath is null"));
            }
        }
    }

    /**
     * Only CallbackManagerImpl exposes unregistering by request code, so other manager types are
     * left untouched.
     */
    public final void unregisterCallback2() {
        if (callbackManager instanceof CallbackManagerImpl) {
            if (shareDialog != null) {
                CallbackManagerImpl callbackManagerImpl = (CallbackManagerImpl) callbackManager;
                callbackManagerImpl.unregisterCallback(shareDialog.getRequestCode());
            }
        }
    }
}

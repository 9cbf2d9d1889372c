// Stand-in for the Facebook Android SDK (facebook-core/facebook-share, not rebuilt here: sharing goes to the
// Facebook app through a plain ACTION_SEND intent), only the members the app calls.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareVideoContent;

/**
 * Shares a link or a local video by sending it to the Facebook app (package com.facebook.katana)
 * with ACTION_SEND; it can show only while that app is installed. The registered callback hears
 * success for RESULT_OK and cancel otherwise.
 */
public final class ShareDialog {

    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private static final int REQUEST_CODE = 0xface;
    private static Context appContext;

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    private static boolean isFacebookInstalled(Context context) {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Ignores contentType and answers only whether the Facebook app is installed, using the
     * context of the last ShareDialog built (false before any is built); the SDK can also fall
     * back to a web dialog.
     */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return isFacebookInstalled(appContext);
    }

    public boolean canShow(ShareContent content) {
        return content != null && isFacebookInstalled(activity);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            return;
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result(null));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    public void show(ShareContent content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(FACEBOOK_PACKAGE);
        String tag = content.getShareHashtag() == null ? null : content.getShareHashtag().getHashtag();
        if (content instanceof ShareVideoContent && ((ShareVideoContent) content).getVideo() != null) {
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_STREAM, ((ShareVideoContent) content).getVideo().getLocalUrl());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (tag != null) {
                intent.putExtra(Intent.EXTRA_TEXT, tag);
            }
        } else if (content instanceof ShareLinkContent) {
            intent.setType("text/plain");
            String url = String.valueOf(((ShareLinkContent) content).getContentUrl());
            intent.putExtra(Intent.EXTRA_TEXT, tag == null ? url : tag + " " + url);
        }
        // Unlike the SDK, no Facebook dialog opens: the content goes to the Facebook app as a
        // plain send intent, which fails if that app is missing.
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}

/*
 * Routes share traffic in two directions. handleIntent reads an API type from an incoming intent's
 * extras and hands the bundle to the response handler stored under key 2. share sends outgoing
 * content to the first target in the targets array that supports sharing. The constructor fills
 * both the handler map and the target array, and lookups walk that array in order, so the primary
 * target wins over the secondary one when both qualify.
 */
package app.share.dispatch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.common.handler.base.ResponseCallback;
import app.common.handler.base.ResponseHandler;
import app.common.share.ShareRequestSender;
import app.common.share.ShareResponseHandler;
import app.common.share.model.ShareContent;
import app.common.target.ShareTarget;
import app.share.api.ShareApi;
import app.share.target.PrimaryShareTarget;
import app.share.target.SecondaryShareTarget;

import java.util.HashMap;
import java.util.Map;

/**
 * Describe the basic route of share intent
 */
public class ShareRouter implements ShareApi {
    public ShareRequestSender callback;
    /**
     * Holds one handler, under key 2. handleIntent always reads that key, so it must stay
     * registered.
     */
    public Map<Integer, ResponseHandler> shareHandlers;
    /**
     * The order matters: findShareTarget returns the first target that matches.
     */
    public final ShareTarget[] targets;

    @Override
    public boolean hasAvailableTarget() {
        // Returns true at the first available target, and false only when none is available.
        for (ShareTarget target : targets) {
            if (target.isAvailable()) {
                return true;
            }
        }
        return false;
    }

    public ShareRouter(Context context, ShareRequestSender callback) {
        shareHandlers = new HashMap<>(2);
        this.callback = callback;
        shareHandlers.put(2, new ShareResponseHandler());

        targets = new ShareTarget[]{
                new PrimaryShareTarget(context),
                new SecondaryShareTarget(context)
        };
    }

    @Override
    public boolean handleIntent(Intent request, ResponseCallback response) {
        boolean result = false;
        if (response == null) {
            return result;
        }

        // The null request is still passed to onErrorIntent, so the callback must accept null.
        if (request == null) {
            response.onErrorIntent(request);
            return result;
        }

        Bundle bundle = request.getExtras();
        if (bundle == null) {
            response.onErrorIntent(request);
            return result;
        }

        // Bundle.getInt returns 0 for a missing key, so 0 means the first key was absent and the
        // second key is tried.
        int eAPIType = bundle.getInt("_bytedance_params_type");
        if (eAPIType == 0) {
            eAPIType = bundle.getInt("_aweme_open_sdk_params_type");
        }
        // Both branches call the same handler with the same arguments, so every type, 3 and 4
        // included, ends in the handler under key 2.
        switch (eAPIType) {
            case 3:
            case 4:
                result = shareHandlers.get(2).handle(eAPIType, bundle, response);
                break;
            default:
                result = shareHandlers.get(2).handle(eAPIType, bundle, response);
                break;
        }
        return result;
    }

    @Override
    public boolean share(ShareContent mediaContent) {
        if (mediaContent == null) {
            return false;
        }

        boolean bResult = false;
        // Without a supporting target, share returns false and the sender is never called.
        if (canShare()) {
            String packageName = findShareTarget(1).getPackageName();
            // The target is looked up a second time for its remote entry, and both lookups scan in
            // the same order.
            bResult = callback.sendShareRequest("tiktokapi.TikTokEntryActivity",
                    packageName, "share.SystemShareActivity", mediaContent,
                    findShareTarget(1).getRemoteEntry(),
                    "opensdk-oversea-external", "0.0.2.0");
        }
        return bResult;
    }

    public final ShareTarget findShareTarget(int whichTarget) {
        ShareTarget target = null;

        // Only 1 is handled. Any other value falls through and returns null.
        switch (whichTarget) {
            case 1:
                for (ShareTarget albumTarget : targets) {
                    if (albumTarget.isShareSupported()) {
                        target = albumTarget;
                        break;
                    }
                }
        }
        return target;
    }

    /**
     * Checks whether a target that supports sharing is available.
     * @return          true / false
     */
    public boolean canShare() {
        return findShareTarget(1) != null;
    }
}

/*
 * Static entry points to an external share SDK client. shareImageTo puts one image path and one
 * tag into a ShareRequest, turns the path into a media-store Uri string when MediaStoreHelper
 * reports the device is not below Android 10, and returns the client's share result. isSupported
 * asks a client built from the application context.
 */
package app.share;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.filecache.MediaStoreHelper;

import app.common.util.DownloadTagUtil;

import share.sdk.client.ShareManager;
import share.sdk.client.api.ShareClient;
import share.sdk.model.content.ImageSource;
import share.sdk.model.content.ShareParams;
import share.sdk.model.request.ShareRequest;

import java.io.File;
import java.util.ArrayList;

import tv.athena.util.RuntimeInfo;

public class ShareHelper {

    public static boolean isSupported() {
        ShareClient client = ShareManager.getClient(RuntimeInfo.getAppContext());
        return client.isSupported();
    }

    /**
     * Shares with a fixed default tag.
     */
    public static boolean shareImage(Context context, String imagePath) {
        return shareImageTo(context, imagePath, "VFly");
    }

    /**
     * Returns false for a null context or empty path without contacting the client.
     */
    public static boolean shareImageTo(Context context, String imagePath, String comUrl) {
        if (context == null) {
            return false;
        }

        if (TextUtils.isEmpty(imagePath)) {
            return false;
        }

        ShareClient client = ShareManager.getClient(context);
        String share_thumb = imagePath;
        if (!MediaStoreHelper.isBelowAndroid10()) {
            Uri uri = MediaStoreHelper.insertImage(imagePath,
                    new File(imagePath).getName(), "result_image");
            share_thumb = uri.toString();
        }
        ShareRequest request = new ShareRequest();
        ImageSource videoSource = new ImageSource();
        ArrayList<String> path = new ArrayList<>();
        path.add(share_thumb);
        videoSource.paths = path;
        ArrayList<String> tags = new ArrayList<>();
        // The tag list holds exactly the caller's comUrl.
        tags.add(comUrl);
        request.tags = tags;

        ShareParams params = new ShareParams();
        params.source = videoSource;
        request.params = params;
        // The extra tag is built from the list's string form, for example "[/sdcard/a.jpg]", not
        // from the bare path.
        request.extra = DownloadTagUtil.buildTag(path.toString());

        return client.share(request);
    }
}

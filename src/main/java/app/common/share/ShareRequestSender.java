package app.common.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.common.share.model.ShareContent;
import app.tiktok.open.sdk.api.TikTokConfig;
import app.tiktok.open.sdk.api.TikTokSdk;

/**
 * Sends a share request to a TikTok app: starts its share entry with the media, the hashtags, the
 * app's client key and the entry TikTok answers to (the app's own activity, under its package).
 */
public class ShareRequestSender {

    /** The request's type: 3 is a share (TikTok answers with type 4). */
    public static final int TYPE_SHARE = 3;
    public static final String KEY_TYPE = "_bytedance_params_type";
    public static final String KEY_MEDIA_PATHS = "_aweme_open_sdk_params_media_paths";
    public static final String KEY_HASHTAGS = "_aweme_open_sdk_params_hashtags";
    public static final String KEY_STATE = "_bytedance_params_state";
    public static final String KEY_CLIENT_KEY = "_bytedance_params_client_key";
    public static final String KEY_CALLER_PACKAGE = "_bytedance_params_from_package";
    public static final String KEY_CALLER_LOCAL_ENTRY = "_bytedance_params_from_entry";
    public static final String KEY_SDK_NAME = "_bytedance_params_sdk_name";
    public static final String KEY_SDK_VERSION = "_bytedance_params_sdk_version";

    private final Context context;

    public ShareRequestSender(Context context) {
        this.context = context;
    }

    /**
     * Starts remotePackage's activity remoteEntry + "." + remoteRequestEntry with the content; the
     * answer is to go to localEntry under the app's package. False when there is no media or the
     * activity can't be started.
     */
    public boolean sendShareRequest(String localEntry, String remotePackage, String remoteRequestEntry,
                                    ShareContent content, String remoteEntry, String sdkName, String sdkVersion) {
        if (content == null || content.mediaPaths == null || content.mediaPaths.isEmpty()) {
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, TYPE_SHARE);
        bundle.putStringArrayList(KEY_MEDIA_PATHS, content.mediaPaths);
        bundle.putStringArrayList(KEY_HASHTAGS, content.hashtags);
        bundle.putString(KEY_STATE, content.state);
        TikTokConfig config = TikTokSdk.INSTANCE.getConfig();
        bundle.putString(KEY_CLIENT_KEY, config == null ? null : config.getClientKey());
        bundle.putString(KEY_CALLER_PACKAGE, context.getPackageName());
        bundle.putString(KEY_CALLER_LOCAL_ENTRY, context.getPackageName() + "." + localEntry);
        bundle.putString(KEY_SDK_NAME, sdkName);
        bundle.putString(KEY_SDK_VERSION, sdkVersion);

        Intent intent = new Intent();
        intent.setComponent(new ComponentName(remotePackage, remoteEntry + "." + remoteRequestEntry));
        intent.putExtras(bundle);
        ClipData clip = null;
        for (String path : content.mediaPaths) {
            Uri uri = path == null ? null : Uri.parse(path);
            if (uri != null && "content".equals(uri.getScheme())) {
                if (clip == null) {
                    clip = ClipData.newRawUri("media", uri);
                } else {
                    clip.addItem(new ClipData.Item(uri));
                }
            }
        }
        if (clip != null) {
            intent.setClipData(clip);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}

/*
 * Builds Android share intents that send text, images, videos or several files to particular
 * messaging and social apps, or to a filtered system chooser. The intent-building paths return
 * true once the start call returns without throwing, and false on empty input, when no live
 * activity is found, or when starting throws. When MediaStoreHelper.isBelowAndroid10() is false,
 * each single-file method hands off to a ShareIntentKt helper and returns its result. Otherwise it
 * wraps the path in a FileUris URI and attaches it as EXTRA_STREAM. WhatsApp sends use
 * startActivityForResult with request code 2020 on the activity resolved from the context; the
 * others call context.startActivity.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ai.fly.base.service.VFlyApkService;

import app.filecache.FileUris;
import app.filecache.MediaStoreHelper;
import app.common.util.ActivityUtils;
import tv.athena.core.axis.Axis;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ShareUtils {

    /**
     * Needs a context that ActivityUtils resolves to a non-destroyed activity, otherwise it
     * returns false without trying; the text itself is not checked, so null or empty text is still
     * sent.
     */
    public static boolean shareTextToWhatsapp(Context context, String text) {
        Intent intent = new Intent();
        intent.setPackage("com.whatsapp");
        intent.setAction(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setType("text/plain");

        intent.putExtra(Intent.EXTRA_TEXT, text);
        Activity activity = ActivityUtils.getActivity(context);
        if (activity != null && !activity.isDestroyed()) {
            try {
                // Any result for request code 2020 is delivered to that activity's
                // onActivityResult; this method does not wait for it and returns true as soon as
                // the start call succeeds.
                activity.startActivityForResult(intent, 2020);
                return true;
            } catch (Exception e) {
                //do nothing
            }
        }
        return false;
    }


    public static boolean shareMultipleToWhatsapp(Context context, List<String> pathList, String text) {
        if (pathList != null && pathList.size() > 0) {
            Intent intent = new Intent();
            intent.setPackage("com.whatsapp");
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putExtra("skip_preview", true);
            intent.setType("*/*");
            ArrayList<Uri> imageUris = new ArrayList<>();

            for (String path : pathList) {
                imageUris.add(FileUris.getFileUri(context, new File(path)));
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            if (!TextUtils.isEmpty(text)) {
                intent.putExtra(Intent.EXTRA_TEXT, text);
            }
            Activity activity = ActivityUtils.getActivity(context);
            if (activity != null && !activity.isDestroyed()) {
                try {
                    activity.startActivityForResult(intent, 2020);
                    return true;
                } catch (Exception e) {
                    //do nothing
                }
            }
        }
        return false;
    }


    public static boolean shareVideoToInstagram(Context context, String path) {
        android.util.Log.d("ShareUtils", "shareVideoToInstagram:" + path);

        // On this branch the helper's result is returned directly and no intent is built here.
        if (!MediaStoreHelper.isBelowAndroid10()) {
            return ShareIntentKt.shareFileToInstagramAsContent(context, path);
        }

        if (!TextUtils.isEmpty(path)) {
            Intent intent = new Intent();
            intent.setPackage("com.instagram.android");
            intent.setAction(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String mimeType = getMimeType(path);
            intent.setType(mimeType);

            Uri uri = FileUris.getFileUri(context, new File(path));
            android.util.Log.d("ShareUtils", "shareVideoToInstagram uri:" + uri);
            intent.putExtra(Intent.EXTRA_STREAM, uri);

            try {
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                //do nothing
            }
        }
        return false;
    }

    public static String getMimeType(String path) {
        path = path.toLowerCase(Locale.US);
        if (path.endsWith(".jpg")
                || path.endsWith(".jpeg")
                || path.endsWith(".png")
                || path.endsWith(".gif")) {
            return "image/*";
        }
        if (path.endsWith(".mp4")) {
            return "video/mp4";
        }
        return "*/*";
    }

    /**
     * The older-platform branch always declares video/mp4, whatever the file's extension is.
     */
    public static boolean shareVideoToMessenger(Context context, String path) {

        if (!MediaStoreHelper.isBelowAndroid10()) {
            return ShareIntentKt.shareFileToMessenger(context, path);
        }

        if (!TextUtils.isEmpty(path)) {
            Intent intent = new Intent();
            intent.setPackage("com.facebook.orca");
            intent.setAction(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("video/mp4");

            intent.putExtra(Intent.EXTRA_STREAM, FileUris.getFileUri(context, new File(path)));
            try {
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                //do nothing
            }
        }
        return false;
    }

    public static boolean shareImageToWhatsapp(Context context, String path) {

        if (!MediaStoreHelper.isBelowAndroid10()) {
            return ShareIntentKt.shareFileToWhatsApp(context, path, "");
        }

        if (!TextUtils.isEmpty(path)) {
            Intent intent = new Intent();
            intent.setPackage("com.whatsapp");
            intent.setAction(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("skip_preview", true);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, FileUris.getFileUri(context, new File(path)));

            Activity activity = ActivityUtils.getActivity(context);
            if (activity != null && !activity.isDestroyed()) {
                try {
                    activity.startActivityForResult(intent, 2020);
                    return true;
                } catch (Exception e) {
                    //do nothing
                }
            }
        }
        return false;
    }

    public static boolean shareImageToInstagram(Context context, String path) {
        if (!MediaStoreHelper.isBelowAndroid10()) {
            return ShareIntentKt.shareFileToInstagram(context, path);
        }

        if (!TextUtils.isEmpty(path)) {
            Intent intent = new Intent();
            intent.setPackage("com.instagram.android");
            intent.setAction(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, FileUris.getFileUri(context, new File(path)));
            try {
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                //do nothing
            }
        }
        return false;
    }

    /**
     * Unlike shareTextToMessenger, the text is not checked for emptiness; a failed start, for
     * example ActivityNotFoundException when no matching activity exists, is swallowed and returns
     * false.
     */
    public static boolean shareTextToInstagram(Context context, String text) {
        Intent intent = new Intent();
        intent.setPackage("com.instagram.android");
        intent.setAction(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);

        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            //do nothing
        }
        return false;
    }

    /**
     * Returns false for null or empty text before any intent is built.
     */
    public static boolean shareTextToMessenger(Context context, String text) {

        if (!TextUtils.isEmpty(text)) {
            Intent intent = new Intent();
            intent.setPackage("com.facebook.orca");
            intent.setAction(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            try {
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                //do nothing
            }
        }
        return false;
    }

    /**
     * The listed package names are passed as the filter list to SystemShareUtils.shareWithChooser;
     * because Throwable is caught, even errors thrown from that helper yield false instead of
     * propagating.
     */
    public static boolean shareTextToApps(Context context, String text) {

        String[] packageNames = {
                "com.facebook.katana", "com.whatsapp", "com.facebook.orca", "com.ss.android.ugc.trill",
                "com.instagram.android"
        };
        List<String> filter = new ArrayList<>();
        for (String name : packageNames) {
            filter.add(name);
        }

        Intent mIntent = new Intent();
        mIntent.setAction(Intent.ACTION_SEND);
        mIntent.setType("text/plain");
        mIntent.putExtra(Intent.EXTRA_TEXT, text);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            SystemShareUtils.shareWithChooser(context, mIntent, filter);
            return true;
        } catch (Throwable t) {
            //do nothing
        }
        return false;
    }


    /**
     * Shares the given file first, then adds the path from VFlyApkService.fetchApkPath when Axis
     * returns the service and that path is non-empty; otherwise only the given file goes to
     * shareMultipleToWhatsapp, and path itself is added without any check.
     */
    public static boolean shareApkToWhatsapp(Context context, String path, String text) {
        List<String> pathList = new ArrayList<>();
        pathList.add(path);

        VFlyApkService apkService = Axis.Companion.getService(VFlyApkService.class);
        if (apkService != null) {
            String sourceApk = apkService.fetchApkPath();
            if (!TextUtils.isEmpty(sourceApk)) {
                pathList.add(sourceApk);
            }
        }
        return shareMultipleToWhatsapp(context, pathList, text);
    }

    /**
     * Unlike the fixed-type image and video methods, the older-platform branch takes its type from
     * getMimeType, and text is added only when non-empty.
     */
    public static boolean shareMediaToWhatsapp(Context context, String path, String text) {

        if (!MediaStoreHelper.isBelowAndroid10()) {
            return ShareIntentKt.shareFileToWhatsAppAsContent(context, path, text);
        }

        if (!TextUtils.isEmpty(path)) {
            Intent intent = new Intent();
            intent.setPackage("com.whatsapp");
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putExtra("skip_preview", true);
            String mimeType = getMimeType(path);
            intent.setType(mimeType);

            intent.putExtra(Intent.EXTRA_STREAM, FileUris.getFileUri(context, new File(path)));
            if (!TextUtils.isEmpty(text)) {
                intent.putExtra(Intent.EXTRA_TEXT, text);
            }
            Activity activity = ActivityUtils.getActivity(context);
            if (activity != null && !activity.isDestroyed()) {
                try {
                    activity.startActivityForResult(intent, 2020);
                    return true;
                } catch (Exception e) {
                    //do nothing
                }
            }
        }
        return false;
    }

    /**
     * The older-platform branch matches shareVideoToMessenger's; only the helper chosen for newer
     * platforms differs.
     */
    public static boolean shareVideoToMessengerDirect(Context context, String path) {

        if (!MediaStoreHelper.isBelowAndroid10()) {
            return ShareIntentKt.shareFileToMessengerAsContent(context, path);
        }

        if (!TextUtils.isEmpty(path)) {
            Intent intent = new Intent();
            intent.setPackage("com.facebook.orca");
            intent.setAction(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("video/mp4");

            intent.putExtra(Intent.EXTRA_STREAM, FileUris.getFileUri(context, new File(path)));
            try {
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                //do nothing
            }
        }
        return false;
    }

}

/*
 * Launches the system share chooser for a file or a Uri, optionally hiding chosen packages.
 * shareMedia and shareUri build an ACTION_SEND intent and pass it to startChooser, which on API 29
 * and later shows the plain system chooser and ignores the filter, and on older versions builds
 * one explicit intent per matching activity, skipping filtered packages. The first explicit intent
 * becomes the chooser's target and the rest are added as EXTRA_INITIAL_INTENTS, so all remaining
 * apps appear together. shareWithChooser filters the same way on every API level.
 */
package app.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;

import com.ai.fly.base.R;

import app.filecache.FileUris;
import app.filecache.MediaStoreHelper;

import com.yy.mobile.util.YYImageUtils;
import app.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SystemShareUtils {

    /**
     * 系统分享，过滤指定包名
     */
    public static void shareWithChooser(Context context, Intent intent, List<String> filterPackage) {
        // A null context or intent shows nothing. filterPackage must be non-null, since contains
        // is called on it for every handler.
        if (null == context || null == intent) {
            return;
        }

        // Flags 0 lists every activity able to handle the intent; with no handlers nothing is
        // shown.
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        if (!resInfo.isEmpty()) {
            List<Intent> targetedShareIntents = new ArrayList<>();
            for (ResolveInfo info : resInfo) {
                ActivityInfo activityInfo = info.activityInfo;
                // 跳过需要过滤的包名
                if (filterPackage.contains(activityInfo.packageName)) {
                    continue;
                }
                // Copies the base intent so action, type, extras and flags carry over, then pins
                // it to one activity.
                Intent targetedShareIntent = new Intent(intent);
                targetedShareIntent.setPackage(activityInfo.packageName);
                targetedShareIntent.setClassName(activityInfo.packageName, activityInfo.name);
                targetedShareIntents.add(targetedShareIntent);
            }
            // Every handler was filtered out, so no chooser is shown.
            if (targetedShareIntents.isEmpty()) {
                return;
            }
            //todo 检查下这个用法对不对，需要测试下
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), context.getString(R.string.str_share_to));
            if (chooserIntent == null) {
                return;
            }
            // remove(0) took the first intent as the chooser target, so only the rest become
            // initial intents: three matches give one target plus two extras.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
            try {
                // A missing share component is logged rather than thrown to the caller.
                context.startActivity(chooserIntent);
            } catch (android.content.ActivityNotFoundException ex) {
                Logger.error("SystemShareUtils", "Can't find share component to share");
            }
        }
    }

    public static void shareMedia(Context context, String path, ArrayList<String> filterPackage) {
        if (null == context || null == path) {
            return;
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        if (YYImageUtils.isImage(path)) {
            shareIntent.setType("image/*");
        } else {
            shareIntent.setType("video/mp4");
        }

        Uri uriSendImage;
        if (!MediaStoreHelper.isBelowAndroid10()) { // android 10要先插入uri
            uriSendImage = MediaStoreHelper.insertImage(path, new File(path).getName(), "android_ten_media");
        } else {
            // Older versions share the Uri FileUris returns for the file.
            uriSendImage = FileUris.getFileUri(context, new File(path));
        }

        shareIntent.putExtra(Intent.EXTRA_STREAM, uriSendImage);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION); // 临时授予对Uri的权限
        startChooser(shareIntent, filterPackage, context);
    }

    /**
     * Sets the Uri both as EXTRA_STREAM and as data with the MIME type from MediaStoreHelper;
     * there are no null checks, so context and uri must be valid.
     */
    public static void shareUri(Context context, Uri uri, ArrayList<String> filterPackage) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setDataAndType(uri, MediaStoreHelper.INSTANCE.getMimeType(context, uri));
        startChooser(shareIntent, filterPackage, context);
    }

    /**
     * 设置Intent不支持的组件
     */
    public static void startChooser(Intent shareIntent, ArrayList<String> filterPackage, Context context) {
        // Android 10以上调用系统分享
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // API 29 and later: filterPackage is never consulted on this path.
            Intent intent = Intent.createChooser(shareIntent, context.getString(R.string.str_share_to));
            try {
                context.startActivity(intent);
            } catch (android.content.ActivityNotFoundException ex) {
                Logger.error("SystemShareUtils", "Can't find share component to share");
            }
            return;
        }
        // Android 10以下，重组Intent并过滤指定包名
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(shareIntent, 0);
        // No handlers at all means no chooser and no message.
        if (!resInfo.isEmpty()) {
            List<Intent> targetedShareIntents = new ArrayList<>();
            for (ResolveInfo info : resInfo) {
                ActivityInfo activityInfo = info.activityInfo;
                // 跳过需要过滤的包名
                if (filterPackage.contains(activityInfo.packageName)) {
                    continue;
                }
                // Each copy keeps the base intent's extras and flags but targets one activity.
                Intent targetedShareIntent = new Intent(shareIntent);
                targetedShareIntent.setPackage(activityInfo.packageName);
                targetedShareIntent.setClassName(activityInfo.packageName, activityInfo.name);
                targetedShareIntents.add(targetedShareIntent);
            }
            if (targetedShareIntents.isEmpty()) {
                return;
            }
            //todo 检查下这个用法对不对，需要测试下
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), context.getString(R.string.str_share_to));
            if (chooserIntent == null) {
                return;
            }
            // The remaining explicit intents show alongside the first one that createChooser
            // received.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
            try {
                // Failure to find a chooser activity is logged, not thrown.
                context.startActivity(chooserIntent);
            } catch (android.content.ActivityNotFoundException ex) {
                Logger.error("SystemShareUtils", "Can't find share component to share");
            }
        }
    }
}

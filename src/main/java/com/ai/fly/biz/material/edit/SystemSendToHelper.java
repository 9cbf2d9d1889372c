/*
 * Builds a SendToParams record from an Intent that another app shared into this one, and converts
 * it to the editor's PresetInputData. parseSendToParams chooses a material id and content type
 * from the receiving alias activity's class name and the lowercased MIME type, and reports a stats
 * event for each route it takes. Shared media is read by getStreamPath. When
 * MediaStoreHelper.isAndroid10() is true it keeps the content URI as a string; otherwise it
 * resolves the URI to a path through getFilePath and getPathFromUri. Shared text is read by
 * getSharedText. For content URIs, getPathFromUri falls back to queryDataColumn, which reads the
 * first row's _data column.
 */
package com.ai.fly.biz.material.edit;

import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dralavo.commonutil.system.RuntimeContext;
import com.yy.bi.videoeditor.bean.PresetInputData;

import androidx.annotation.Nullable;

import app.filecache.MediaStoreHelper;
import app.log.Logger2;
import app.stats.StatsReporter;

import java.io.Serializable;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class SystemSendToHelper {

    /**
     * The value in data is a path, a URI string or plain text depending on type, and it may be
     * null when the intent carried no usable payload.
     */
    public static class SendToParams implements Serializable {
        public static final int TYPE_TEXT = 0;
        public static final int TYPE_IMAGE = 1;
        public static final int TYPE_VIDEO = 2;

        // sdk code
        public String materialId;

        /**
         * 0 文本，1 图片 2 视频
         */
        public int type;

        /**
         * 图片/视频的话存地址，文本的话存内容
         */
        public String data;

        /**
         * Callers also pass shared text as filePath for TYPE_TEXT, so the parameter is not limited
         * to paths.
         */
        public SendToParams(String materialId, String filePath, int type) {
            this.materialId = materialId;
            this.type = type;
            data = filePath;
        }
    }

    /**
     * PresetInputData转换
     */
    public static PresetInputData toPresetInputData(SendToParams sendToParams) {
        // A null input gives a null result, not an empty PresetInputData.
        if (null == sendToParams) {
            return null;
        }

        // The TYPE_ constant is passed on unchanged as the int type, next to the raw data string.
        PresetInputData presetInputData = new PresetInputData(sendToParams.data, sendToParams.type);

        return presetInputData;
    }

    /**
     * 根据Uri查询文件路径
     *
     * @param context       调用者上下文
     * @param contentUri    Uri
     * @param selection     查询条件
     * @param selectionArgs 查询条件
     * @return 文件路径
     */
    public static String queryDataColumn(Context context, Uri contentUri, String selection,
                                         String[] selectionArgs) {
        // Projects only the _data column, so a provider that lacks it throws from
        // getColumnIndexOrThrow, and that exception is caught below.
        Cursor cursor = null;
        String column = MediaStore.Video.Media.DATA;
        String[] projection = {column};
        try {
            cursor = context.getContentResolver().query(contentUri, projection, selection,
                    selectionArgs, null);
            // Only the first matching row is read, and an empty cursor falls through to return
            // null.
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            // Any query failure is printed and ends in null. The finally block still closes the
            // cursor, including after the early return above.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * @return 分享到此应用的文件路径
     */
    @Nullable
    public static String getStreamPath(Intent intent) {
        // EXTRA_STREAM wins; the first ClipData item is a fallback, and null is returned when
        // neither supplies a URI.
        Uri contentUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (contentUri == null) {
            ClipData clipData = intent.getClipData();
            if (clipData != null && clipData.getItemCount() > 0) {
                ClipData.Item item = clipData.getItemAt(0);
                contentUri = item.getUri();
                if (contentUri == null) {
                    return null;
                }
            } else {
                return null;
            }
        }
        String path;
        if (MediaStoreHelper.isAndroid10() && contentUri != null) {
            path = contentUri.toString();
        } else {
            path = getFilePath(contentUri);
        }
        return path;
    }


    public static String getFilePath(Uri path) {
        try {
            // Resolves with the context from RuntimeContext. Any exception is sent to Crashlytics
            // and becomes null, so a null result can mean either unresolvable or failed.
            Logger2.log("SystemSendToHelper", "getFilePath() called with: uri = [" + path + "]");
            return getPathFromUri(RuntimeContext.getContext(), path);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }

    /**
     * @return 分享到此应用的文本内容
     */
    @Nullable
    public static String getSharedText(Intent intent) {
        return intent.getStringExtra(Intent.EXTRA_TEXT);
    }

    public static boolean isDownloadsDocument(Uri uri) {
        // These three checks call getAuthority on the uri, so they need a non-null uri;
        // getPathFromUri checks for null before it calls them.
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * 解析分享的参数
     *
     * @param intent 分享Intent
     */
    public static SendToParams parseSendToParams(
            @NotNull Intent intent
    ) {
        // An intent without a MIME type cannot be routed and yields null.
        String type = intent.getType();
        if (type == null) {
            return null;
        }
        // Lowercasing with Locale.US lets "Video/MP4" match the "video" prefix whatever the device
        // locale.
        type = type.toLowerCase(Locale.US);
        ComponentName componentName = intent.getComponent();
        // With no explicit component the name stays empty, so none of the contains checks below
        // match and null is returned.
        String className = "";
        if (componentName != null) {
            className = componentName.getClassName();
        }

        // 程序APP入口
        if (className.contains("MakeAVideoAliasActivity")) {
            // For this alias the MIME prefix picks the type. Other prefixes, such as audio, fall
            // through to the null at the end.
            if (type.startsWith("video")) {
                StatsReporter.getInstance().reportEvent("ShareFrom3rdParty", "MakeAVideo_video");
                return new SendToParams("SDK_WHTVIDEO_VIDEO", getStreamPath(intent), SendToParams.TYPE_VIDEO);
            } else if (type.startsWith("image")) {
                StatsReporter.getInstance().reportEvent("ShareFrom3rdParty", "MakeAVideo_image");
                return new SendToParams("SDK_0401PENQI_VIDEO", getStreamPath(intent), SendToParams.TYPE_IMAGE);
            } else if (type.startsWith("text")) {
                StatsReporter.getInstance().reportEvent("ShareFrom3rdParty", "MakeAVideo_text");
                return new SendToParams("SDK_0113SL_VIDEO", getSharedText(intent), SendToParams.TYPE_TEXT);
            }
        } else if (className.contains("VideoEditAliasActivity")) {
            // This alias always yields TYPE_VIDEO whatever the MIME type, and the path may be
            // null.
            StatsReporter.getInstance().reportEvent("ShareFrom3rdParty", "VideoEdit");
            return new SendToParams("SDK_1114GL_VIDEO", getStreamPath(intent), SendToParams.TYPE_VIDEO);
        } else if (className.contains("PhotoEditAliasActivity")) {
            // This alias always yields TYPE_IMAGE whatever the MIME type.
            StatsReporter.getInstance().reportEvent("ShareFrom3rdParty", "PhotoEdit");
            return new SendToParams("SDK_0407JINGSHEN_VIDEO", getStreamPath(intent), SendToParams.TYPE_IMAGE);
        }
        return null;
    }

    /**
     * Get a file path from a Uri. This will get the the path for Storage Access
     * Framework Documents, as well as the _data field for the MediaStore and
     * other file-based ContentProviders.
     *
     * @param context The context.
     * @param uri The Uri to query.
     */
    public static String getPathFromUri(final Context context, final Uri uri) {

        if (uri == null) {
            return null;
        }
        // A file URI already holds the path, so no provider query is needed.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // DocumentsContract exists only from KitKat, so older devices go straight to the generic
        // content lookup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (DocumentsContract.isDocumentUri(context, uri)) {
                if (isExternalStorageDocument(uri)) {
                    // A document id such as "primary:DCIM/a.jpg" splits into "primary" and
                    // "DCIM/a.jpg", giving the external storage directory plus "/DCIM/a.jpg".
                    // Other volumes fall through to the content lookup at the end.
                    final String docId = DocumentsContract.getDocumentId(uri);
                    final String[] split = docId.split(":");
                    final String type = split[0];
                    if ("primary".equalsIgnoreCase(type)) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                } else if (isDownloadsDocument(uri)) {
                    final String id = DocumentsContract.getDocumentId(uri);
                    // An id such as "raw:/storage/x.mp4" already carries the path after the
                    // prefix, so "/storage/x.mp4" is returned.
                    if (id.startsWith("raw:")) {
                        return id.substring("raw:".length());
                    }
                    if (!id.matches("\\d+")) {
                        return queryDataColumn(context, uri, null, null);
                    }
                    final Uri contentUri = ContentUris
                            .withAppendedId(Uri.parse("content://downloads/public_downloads"),
                                    Long.parseLong(id));

                    return queryDataColumn(context, contentUri, null, null);
                } else if (isMediaDocument(uri)) {
                    // A document id such as "video:17" picks the video collection and queries
                    // _id=17. Any type other than image, video or audio leaves contentUri null.
                    final String docId = DocumentsContract.getDocumentId(uri);
                    final String[] split = docId.split(":");
                    final String type = split[0];
                    Uri contentUri = null;
                    if ("image".equals(type)) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    final String selection = "_id=?";
                    final String[] selectionArgs = new String[]{
                            split[1]
                    };
                    return queryDataColumn(context, contentUri, selection, selectionArgs);
                }
            }
        }
        // Other content URIs are resolved through the _data column, and the result may be null.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryDataColumn(context, uri, null, null);
        }
        // Schemes other than file and content, such as http, give null.
        return null;
    }
}

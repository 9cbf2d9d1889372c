/*
 * Keeps an in-memory SQLite copy of the media on external storage and serves it through the
 * provider calls. Each query first calls scan(), which drops rows whose files are gone and then
 * walks the folder tree, adding or refreshing the media files it finds. where() turns a URI into a
 * table, a selection and arguments for every call. Insert, update and delete write through the
 * same database and then notify observers of the caller's URI. The public calls lock on the
 * provider, and the database is built lazily by db() on first use.
 */
package com.ai.fly.launch;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;
import android.webkit.MimeTypeMap;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The phone's media library (MediaStore's provider, installed by HostDevice for the start command and
 * every test): the images, videos and audio on external storage (outside Android/, hidden folders and
 * folders with a .nomedia file), found anew at each query as the phone's media scanner finds them,
 * with their sizes, lengths and tags from the host's ffprobe, and the files the app inserts. As on a
 * phone, one table holds every row: content://media/external/file/N, .../images/media/N,
 * .../video/media/N and .../audio/media/N name the same row N; a query's projection, selection and
 * order run as SQL on it.
 */
public class HostMediaLibrary extends ContentProvider {

    /**
     * _data is UNIQUE, so each file has at most one row; this is what lets insert's
     * CONFLICT_REPLACE and walk's update-by-path find the row a file already has.
     */
    private static final String COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT,"
        + " title TEXT, mime_type TEXT, media_type INTEGER, _size INTEGER, date_added INTEGER, date_modified INTEGER,"
        + " datetaken INTEGER, bucket_id TEXT, bucket_display_name TEXT, relative_path TEXT, width INTEGER,"
        + " height INTEGER, duration INTEGER, orientation INTEGER DEFAULT 0, artist TEXT, album TEXT,"
        + " album_id INTEGER, is_music INTEGER, is_pending INTEGER DEFAULT 0";

    /**
     * Lives only as long as this provider instance; nothing is kept between runs.
     */
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // Nothing is built here; db() creates the tables at first use.
        return true;
    }

    /** Where calls through the resolver's binder (opening a file) start: the library joins the app then. */
    @Override
    public Uri validateIncomingUri(Uri uri) {
        joinApp(this, MediaStore.AUTHORITY);
        return super.validateIncomingUri(uri);
    }

    /** A provider registered by the host joins the app at its first call through the resolver's binder. */
    static void joinApp(ContentProvider provider, String authority) {
        // Only a provider with no context yet is attached, so later calls do nothing; it gets the
        // running application as its context and an info carrying just the authority.
        if (provider.getContext() == null) {
            ProviderInfo info = new ProviderInfo();
            info.authority = authority;
            provider.attachInfo(RuntimeEnvironment.getApplication(), info);
        }
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // Rescanning before each query lets files written or removed since the last call show up,
        // at the cost of walking the whole tree each time.
        scan();
        Where where = where(uri, selection, args);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(where.table);
        Cursor cursor = builder.query(db(), projection, where.selection, where.args, null, null, sort);
        // The cursor hears the notifyChange calls that insert, update and delete send for the URIs
        // they were given.
        cursor.setNotificationUri(RuntimeEnvironment.getApplication().getContentResolver(), uri);
        return cursor;
    }

    /** A new item of the collection: at its DATA, or under its RELATIVE_PATH by its DISPLAY_NAME. */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        Where collection = where(uri, null, null);
        // Thumbnail and album URIs map to other tables or a view, so they are refused here.
        if (!collection.table.equals("files")) throw new UnsupportedOperationException("Invalid URI " + uri);
        ContentValues row = new ContentValues(values);
        // DATA wins; otherwise the file is root/RELATIVE_PATH/DISPLAY_NAME, with the folder taken
        // from the URI when no path is given. For example, DISPLAY_NAME "a.jpg" inserted into
        // .../images/media becomes root/Pictures/a.jpg.
        File file = row.containsKey(FileColumns.DATA) ? new File(row.getAsString(FileColumns.DATA))
            : new File(new File(root(), row.containsKey(FileColumns.RELATIVE_PATH) ? row.getAsString(FileColumns.RELATIVE_PATH)
            : defaultFolder(uri)), row.getAsString(FileColumns.DISPLAY_NAME));
        try {
            // createNewFile leaves an existing file as it is, so inserting an existing path keeps
            // its content.
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException("Failed to create " + file, e);
        }
        // The caller's values override the scanned ones; DATA is then reset to the absolute path
        // so that it matches the paths the scanner stores.
        ContentValues scanned = describe(file, row.getAsString(FileColumns.MIME_TYPE));
        scanned.putAll(row);
        scanned.put(FileColumns.DATA, file.getAbsolutePath());
        // A row that already has this _data, for example one a scan found, is deleted and
        // replaced, and AUTOINCREMENT gives the new row a new _id.
        long id = db().insertWithOnConflict("files", null, scanned, SQLiteDatabase.CONFLICT_REPLACE);
        notifyChange(uri);
        // For example, .../images/media plus id 7 gives .../images/media/7, which where() reads
        // back as item 7.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Unlike query, this does not rescan, and it changes rows only, never files.
        Where where = where(uri, selection, args);
        int count = db().update(where.table, values, where.selection, where.args);
        notifyChange(uri);
        return count;
    }

    /** The rows and, as on a phone, their files. */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        Where where = where(uri, selection, args);
        // The file paths are read before the rows go; a file that cannot be deleted is ignored and
        // its row is still removed.
        try (Cursor rows = db().query(where.table, new String[]{FileColumns.DATA}, where.selection, where.args, null, null, null)) {
            while (rows.moveToNext()) new File(rows.getString(0)).delete();
        }
        int count = db().delete(where.table, where.selection, where.args);
        notifyChange(uri);
        return count;
    }

    @Override
    public synchronized String getType(Uri uri) {
        // Null for a collection URI or a missing row.
        return column(uri, FileColumns.MIME_TYPE);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path;
        // The lock covers only the row lookup; the file is opened outside it.
        synchronized (this) {
            path = column(uri, FileColumns.DATA);
        }
        if (path == null) throw new FileNotFoundException("No item at " + uri);
        // parseMode turns a mode string such as "r" or "rw" into open flags.
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    private SQLiteDatabase db() {
        if (db == null) {
            // A null path gives an in-memory database.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (" + COLUMNS + ")");
            db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, _data TEXT, video_id INTEGER, image_id INTEGER, kind INTEGER,"
                + " width INTEGER, height INTEGER)");
        }
        return db;
    }

    /** The value of one row's column, null for a collection or a missing row. */
    private String column(Uri uri, String column) {
        Where where = where(uri, null, null);
        // A collection URI gives null, so getType returns null for it and openFile throws
        // FileNotFoundException.
        if (!where.item) return null;
        try (Cursor row = db().query(where.table, new String[]{column}, where.selection, where.args, null, null, null)) {
            return row.moveToFirst() ? row.getString(0) : null;
        }
    }

    private static void notifyChange(Uri uri) {
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(uri, null);
    }

    /** The phone's shared storage: where DCIM, Pictures, Movies and Music are. */
    private static File root() {
        // The parent of the public DCIM directory is the root of shared storage.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile();
    }

    private static String defaultFolder(Uri uri) {
        // The second path segment, for example "images" in external/images/media, picks the
        // folder; file/ URIs get Downloads.
        switch (uri.getPathSegments().get(1)) {
            case "images": return Environment.DIRECTORY_PICTURES;
            case "video": return Environment.DIRECTORY_MOVIES;
            case "audio": return Environment.DIRECTORY_MUSIC;
            default: return Environment.DIRECTORY_DOWNLOADS;
        }
    }

    /** The table, selection and arguments a URI names (volume "external"), with the caller's selection. */
    private static Where where(Uri uri, String selection, String[] args) {
        List<String> path = uri.getPathSegments();
        // For example, external/images/media/12 gives "images/media" and external/file/12 gives
        // "file/12". A first segment that does not start with "external" gives "", which the
        // default case rejects.
        String kind = path.size() < 2 || !path.get(0).startsWith("external") ? ""
            : path.get(1) + "/" + (path.size() > 2 ? path.get(2) : "");
        String table = "files";
        String own = null;
        Integer mediaType = null;
        // The row id follows three segments, as in [external, images, media, 12]; file URIs carry
        // it at index 2, as in [external, file, 12].
        int idAt = 3;
        switch (kind) {
            case "images/media": mediaType = FileColumns.MEDIA_TYPE_IMAGE; break;
            case "video/media": mediaType = FileColumns.MEDIA_TYPE_VIDEO; break;
            case "audio/media": mediaType = FileColumns.MEDIA_TYPE_AUDIO; break;
            case "images/thumbnails":
            case "video/thumbnails": table = "thumbnails"; break;
            case "audio/albums":
                // A view built from the audio rows, one per album_id, so the album list always
                // follows the current rows; album_art is always NULL.
                table = "(SELECT album_id AS _id, album, artist, NULL AS album_art FROM files WHERE media_type = "
                    + FileColumns.MEDIA_TYPE_AUDIO + " GROUP BY album_id)";
                break;
            default:
                if (!kind.startsWith("file/")) throw new IllegalArgumentException("Unknown URI " + uri);
                idAt = 2;
        }
        List<String> values = new ArrayList<>();
        if (mediaType != null) {
            own = "media_type = ?";
            values.add(String.valueOf(mediaType));
        }
        // parseLong rejects an id that is not a number with NumberFormatException, and writing it
        // back normalises it, so "007" becomes "7".
        boolean item = path.size() > idAt;
        if (item) {
            own = (own == null ? "" : own + " AND ") + "_id = ?";
            values.add(String.valueOf(Long.parseLong(path.get(idAt))));
        }
        if (selection != null && !selection.isEmpty()) {
            // The caller's clause is parenthesised so its ORs cannot escape the media-type and id
            // limits, and its arguments follow the earlier ones in ? order. For example,
            // images/media/5 with "title = ?" and ["x"] gives "media_type = ? AND _id = ? AND
            // (title = ?)" with ["1", "5", "x"].
            own = (own == null ? "" : own + " AND ") + "(" + selection + ")";
            if (args != null) values.addAll(Arrays.asList(args));
        }
        // With nothing to restrict, both the selection and the arguments are null.
        return new Where(table, own, values.isEmpty() ? null : values.toArray(new String[0]), item);
    }

    /** Brings the rows up to date with external storage: new and changed files in, gone files out. */
    private void scan() {
        // Missing paths are collected first and deleted once the cursor is closed; rows added by
        // insert are dropped too if their file has gone.
        List<String> gone = new ArrayList<>();
        try (Cursor rows = db().query("files", new String[]{FileColumns.DATA}, null, null, null, null, null)) {
            while (rows.moveToNext()) if (!new File(rows.getString(0)).exists()) gone.add(rows.getString(0));
        }
        for (String path : gone) db().delete("files", FileColumns.DATA + " = ?", new String[]{path});
        walk(root());
    }

    private void walk(File dir) {
        File[] files = dir.listFiles();
        // Unreadable folders, folders with .nomedia and hidden folders are skipped, including
        // their subfolders.
        if (files == null || new File(dir, ".nomedia").exists() || dir.getName().startsWith(".")) return;
        // Sorting makes new rows get their ids in path order, the same on every run.
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                // Only the Android folder at the top of storage is skipped.
                if (!(dir.equals(root()) && file.getName().equals("Android"))) walk(file);
                continue;
            }
            String mime = mimeType(file);
            if (mime == null || mediaType(mime) == FileColumns.MEDIA_TYPE_NONE) continue;
            try (Cursor row = db().query("files", new String[]{FileColumns.DATE_MODIFIED, FileColumns.SIZE},
                FileColumns.DATA + " = ?", new String[]{file.getAbsolutePath()}, null, null, null)) {
                // An unchanged file is skipped: its size and its modification time in seconds both
                // match the row. For example, 12345678 ms is stored as 12345.
                if (row.moveToFirst() && row.getLong(0) == file.lastModified() / 1000 && row.getLong(1) == file.length()) continue;
            }
            ContentValues values = describe(file, mime);
            // The row is updated by path first and inserted only when no row has that path.
            if (db().update("files", values, FileColumns.DATA + " = ?", new String[]{file.getAbsolutePath()}) == 0) {
                db().insert("files", null, values);
            }
        }
    }

    /** A file's row as the media scanner writes it. */
    private static ContentValues describe(File file, String mime) {
        // A null MIME type from insert is guessed from the extension; if that also fails,
        // media_type becomes NONE.
        if (mime == null) mime = mimeType(file);
        ContentValues values = new ContentValues();
        File parent = file.getAbsoluteFile().getParentFile();
        String name = file.getName();
        values.put(FileColumns.DATA, file.getAbsolutePath());
        values.put(FileColumns.DISPLAY_NAME, name);
        // Only the last extension is cut, so "clip.final.mp4" gives "clip.final".
        values.put(FileColumns.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        values.put(FileColumns.MIME_TYPE, mime);
        values.put(FileColumns.MEDIA_TYPE, mime == null ? FileColumns.MEDIA_TYPE_NONE : mediaType(mime));
        values.put(FileColumns.SIZE, file.length());
        values.put(FileColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(FileColumns.DATE_MODIFIED, file.lastModified() / 1000);
        // Unlike the two dates above, which are in seconds, this one is in milliseconds.
        values.put(MediaStore.MediaColumns.DATE_TAKEN, file.lastModified());
        // The hash of the lower-cased folder path, so every file in a folder shares one bucket.
        values.put(FileColumns.BUCKET_ID, String.valueOf(parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode()));
        values.put(FileColumns.BUCKET_DISPLAY_NAME, parent.getName());
        String relative = root().toPath().relativize(parent.toPath()).toString();
        // For example, root/DCIM/Camera gives "DCIM/Camera/"; a file directly in the root, or
        // outside it (a ".." path), gets null.
        values.put(FileColumns.RELATIVE_PATH, relative.isEmpty() || relative.startsWith("..") ? null : relative + "/");
        // Empty files are not probed, so a file that insert has just created gets no width, height
        // or duration, and those columns stay NULL.
        Map<Integer, String> probed = file.length() > 0 && mime != null
            ? HostMediaRetriever.probe(file.getAbsolutePath()) : Map.of();
        values.put(MediaStore.MediaColumns.WIDTH, probed.get(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        values.put(MediaStore.MediaColumns.HEIGHT, probed.get(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        if (mime != null && !mime.startsWith("image/")) {
            values.put(MediaStore.MediaColumns.DURATION, probed.get(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // A title tag replaces the name-based title for video and audio only.
            values.put(FileColumns.TITLE,
                probed.getOrDefault(MediaMetadataRetriever.METADATA_KEY_TITLE, values.getAsString(FileColumns.TITLE)));
        }
        if (mime != null && mime.startsWith("audio/")) {
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, 1);
            values.put(MediaStore.Audio.AudioColumns.ARTIST,
                probed.getOrDefault(MediaMetadataRetriever.METADATA_KEY_ARTIST, "<unknown>"));
            values.put(MediaStore.Audio.AudioColumns.ALBUM,
                probed.getOrDefault(MediaMetadataRetriever.METADATA_KEY_ALBUM, parent.getName()));
            // Albums with the same name share one id even in different folders, and the albums
            // view groups on it.
            values.put(MediaStore.Audio.AudioColumns.ALBUM_ID, values.getAsString(MediaStore.Audio.AudioColumns.ALBUM).hashCode());
        }
        return values;
    }

    private static String mimeType(File file) {
        String name = file.getName();
        // A name with no dot uses the whole name as its extension.
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    private static int mediaType(String mime) {
        if (mime.startsWith("image/")) return FileColumns.MEDIA_TYPE_IMAGE;
        if (mime.startsWith("video/")) return FileColumns.MEDIA_TYPE_VIDEO;
        if (mime.startsWith("audio/")) return FileColumns.MEDIA_TYPE_AUDIO;
        return FileColumns.MEDIA_TYPE_NONE;
    }

    /**
     * table is a table name or a view, selection and args may be null, and item marks a URI that
     * names one row.
     */
    private static final class Where {
        final String table;
        final String selection;
        final String[] args;
        final boolean item;

        Where(String table, String selection, String[] args, boolean item) {
            this.table = table;
            this.selection = selection;
            this.args = args;
            this.item = item;
        }
    }
}

package com.yy.mobile.http;

import android.content.Context;
import android.os.Environment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Where the app's disk caches live: a named folder in the app's external cache folder when
 * external storage is mounted, else in its internal cache folder. The folder is created.
 * An instance is also the HTTP response cache kept in such a folder: one file per key (the MD5 of
 * the URL) holding the expiry time and the body; when the folder grows past its size limit, the
 * oldest files are dropped until it is shrinkFactor below the limit.
 */
public final class DiskCache implements Cache {

    private final File directory;
    private final long maxSizeBytes;
    private final float shrinkFactor;

    public DiskCache(File directory, long maxSizeBytes, float shrinkFactor) {
        this.directory = directory;
        this.maxSizeBytes = maxSizeBytes;
        this.shrinkFactor = shrinkFactor;
    }

    public static File getCacheDir(Context context, String uniqueName) {
        File base = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            base = context.getExternalCacheDir();
        }
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, uniqueName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    @Override
    public synchronized void initialize() {
        if (!directory.exists()) {
            //noinspection ResultOfMethodCallIgnored
            directory.mkdirs();
        }
    }

    @Override
    public synchronized byte[] get(String key) {
        File file = fileFor(key);
        if (!file.isFile()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            long expireAt = in.readLong();
            if (expireAt < System.currentTimeMillis()) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
                return null;
            }
            byte[] data = new byte[(int) (file.length() - 8)];
            in.readFully(data);
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public synchronized void put(String key, byte[] data, long expireAtMillis) {
        initialize();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(fileFor(key)))) {
            out.writeLong(expireAtMillis);
            out.write(data);
        } catch (IOException e) {
            HttpLog.e(e, "DiskCache put failed");
            return;
        }
        if (sizeOf() > maxSizeBytes) {
            shrink();
        }
    }

    @Override
    public synchronized void remove(String key) {
        //noinspection ResultOfMethodCallIgnored
        fileFor(key).delete();
    }

    @Override
    public synchronized void clear() {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
        }
    }

    @Override
    public synchronized void shrink() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long target = (long) (maxSizeBytes * (1 - shrinkFactor));
        long size = sizeOf();
        for (File file : files) {
            if (size <= target) {
                break;
            }
            long length = file.length();
            if (file.delete()) {
                size -= length;
            }
        }
    }

    private long sizeOf() {
        long size = 0;
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.length();
            }
        }
        return size;
    }

    private File fileFor(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return new File(directory, sb.toString());
        } catch (Exception e) {
            return new File(directory, String.valueOf(key.hashCode()));
        }
    }
}

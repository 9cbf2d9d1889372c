package app.cache;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Key-value store of the data caches: each entry is one file under the app's files directory
 * ("cache_store"), named by the hex of its key.
 */
public final class CacheStore {

    private final File dir;

    private CacheStore(File dir) {
        this.dir = dir;
    }

    public static CacheStore of(Context context) {
        return new CacheStore(new File(context.getFilesDir(), "cache_store"));
    }

    private File fileOf(String key) {
        StringBuilder sb = new StringBuilder();
        for (byte b : key.getBytes(StandardCharsets.UTF_8)) {
            sb.append(String.format("%02x", b));
        }
        return new File(dir, sb.toString());
    }

    /** The stored bytes, or null when nothing is stored under key. */
    public byte[] getBytes(String key) {
        File f = fileOf(key);
        if (!f.isFile()) {
            return null;
        }
        try {
            return Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            return null;
        }
    }

    public void putBytes(String key, byte[] bytes) {
        dir.mkdirs();
        File f = fileOf(key);
        File tmp = new File(dir, f.getName() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(bytes);
        } catch (IOException e) {
            tmp.delete();
            return;
        }
        if (!tmp.renameTo(f)) {
            f.delete();
            tmp.renameTo(f);
        }
    }

    public String getString(String key) {
        byte[] bytes = getBytes(key);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    public void putString(String key, String value) {
        putBytes(key, value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8));
    }
}

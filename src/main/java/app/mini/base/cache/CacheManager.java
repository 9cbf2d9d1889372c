/*
 * Holds objects in memory per class name and, with persist, also writes each one as a Gson JSON
 * file named after its sanitised key. restore looks in memory first and then on disk, putting what
 * it reads back into memory. getAll merges disk and memory, and memory wins for a key found in
 * both. put, restore, getAll and clear are synchronized on the singleton, so their steps don't
 * interleave. When the app context can't be had, the disk is skipped and only memory is used.
 */
package app.mini.base.cache;

import android.content.Context;

import com.bi.minivideo.main.camera.edit.model.EntranceItem;
import com.google.gson.Gson;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.athena.util.RuntimeInfo;

/**
 * Keeps objects by key, per class, in memory and (when persist is true) as JSON files under the
 * app cache directory (cache/objcache/<class name>/<key>.json), so they survive a restart.
 */
public final class CacheManager {

    private static final CacheManager INSTANCE = new CacheManager();
    /**
     * Entrance items share the EntranceItem folder, and their keys take the form "entrance_<id>".
     */
    private static final String ENTRANCE_KEY_PREFIX = "entrance_";

    /**
     * Gson builds restored objects as new instances from the JSON fields.
     */
    private final Gson gson = new Gson();
    /** class name -> (key -> object) */
    private final Map<String, Map<String, Object>> memory = new ConcurrentHashMap<>();

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public void save(CacheableResult result, boolean persist) {
        // A null result or one without a key is dropped silently.
        if (result == null || result.getCacheKey() == null) {
            return;
        }
        put(result.getCacheKey(), result, persist);
    }

    /** Replaces the cached entrance items by the given ones, keyed by their id. */
    public void saveEntranceItems(List<EntranceItem> items, boolean persist) {
        // Clearing first drops items missing from the new list, in memory and (with persist) on
        // disk; a null list leaves the cache empty.
        clear(EntranceItem.class, persist);
        if (items == null) {
            return;
        }
        for (EntranceItem item : items) {
            // Two items with the same id end up as one entry, the later one.
            put(ENTRANCE_KEY_PREFIX + item.id, item, persist);
        }
    }

    public synchronized void put(String key, Object value, boolean persist) {
        // The bucket is the value's runtime class, so a subclass instance is kept apart from its
        // parent class; value must not be null.
        String cls = value.getClass().getName();
        Map<String, Object> map = memory.get(cls);
        if (map == null) {
            map = new ConcurrentHashMap<>();
            memory.put(cls, map);
        }
        map.put(key, value);
        if (persist) {
            File dir = classDir(cls);
            // When the folder can't be made, the file write is skipped and only the memory copy is
            // set.
            if (dir != null && (dir.isDirectory() || dir.mkdirs())) {
                try {
                    // An existing file for the same key is overwritten.
                    Files.write(new File(dir, fileName(key)).toPath(), gson.toJson(value).getBytes(StandardCharsets.UTF_8));
                } catch (Exception ignored) {
                    // the memory copy stays usable
                }
            }
        }
    }

    /** The object saved under key, from memory or (persist) from disk; null when absent or unreadable. */
    public synchronized <T> T restore(String key, Class<T> clazz, boolean persist) {
        Map<String, Object> map = memory.get(clazz.getName());
        Object value = map != null ? map.get(key) : null;
        // isInstance is false for null and for an object of another class under this key.
        if (clazz.isInstance(value)) {
            return clazz.cast(value);
        }
        if (!persist) {
            return null;
        }
        File dir = classDir(clazz.getName());
        if (dir == null) {
            return null;
        }
        T restored = read(new File(dir, fileName(key)), clazz);
        if (restored != null) {
            // A disk hit is cached in memory without rewriting the file.
            put(key, restored, false);
        }
        return restored;
    }

    /** Every object of this class, by key; with persist, the files on disk are read too. */
    public synchronized <T> Map<String, T> getAll(Class<T> clazz, boolean persist) {
        Map<String, T> result = new HashMap<>();
        if (persist) {
            File dir = classDir(clazz.getName());
            File[] files = dir != null ? dir.listFiles() : null;
            if (files != null) {
                for (File f : files) {
                    String name = f.getName();
                    if (!name.endsWith(".json")) {
                        continue;
                    }
                    T value = read(f, clazz);
                    if (value != null) {
                        // Disk keys are the file names minus ".json", which are the sanitised
                        // keys: key "a/b" is stored as "a_b.json" and listed as "a_b", while
                        // memory keeps "a/b", so the same object can appear under both.
                        result.put(name.substring(0, name.length() - 5), value);
                    }
                }
            }
        }
        // Memory entries are added after the disk ones, so they win for equal keys.
        Map<String, Object> map = memory.get(clazz.getName());
        if (map != null) {
            for (Map.Entry<String, Object> e : map.entrySet()) {
                if (clazz.isInstance(e.getValue())) {
                    result.put(e.getKey(), clazz.cast(e.getValue()));
                }
            }
        }
        return result;
    }

    public synchronized void clear(Class<?> clazz, boolean persist) {
        memory.remove(clazz.getName());
        if (persist) {
            File dir = classDir(clazz.getName());
            File[] files = dir != null ? dir.listFiles() : null;
            if (files != null) {
                // Every file in the folder is deleted, not only .json ones; the folder itself
                // stays.
                for (File f : files) {
                    //noinspection ResultOfMethodCallIgnored
                    f.delete();
                }
            }
        }
    }

    private <T> T read(File file, Class<T> clazz) {
        if (!file.isFile()) {
            return null;
        }
        try {
            // Unreadable or malformed files give null rather than throwing.
            return gson.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), clazz);
        } catch (Exception e) {
            return null;
        }
    }

    private static String fileName(String key) {
        // Any character other than a letter, digit, dot, underscore or hyphen becomes "_", so
        // "entrance_12 a" gives "entrance_12_a.json"; different keys can map to the same file.
        return key.replaceAll("[^A-Za-z0-9._-]", "_") + ".json";
    }

    private static File classDir(String className) {
        Context context;
        try {
            // Without a context this returns null, and each caller then skips the disk.
            context = RuntimeInfo.getAppContext();
        } catch (RuntimeException e) {
            return null;
        }
        return new File(new File(context.getCacheDir(), "objcache"), className);
    }
}

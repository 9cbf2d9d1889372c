package app.ar.filter;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import app.video.decode.EffectCallback;

/**
 * The effect session of the camera recorder: the effects added to the preview (each with an id,
 * its type and its parameters, keyed by parameter number as in FilterEngine), the colour filter
 * path, mirroring, the effect volume, the playback position and the messages sent to a game
 * effect, plus the callbacks and listeners registered per effect.
 */
public class EffectEngine2 {
    private final Map<Integer, Integer> types = new LinkedHashMap<>();
    private final Map<Integer, Map<Integer, Object>> params = new HashMap<>();
    private final Map<Integer, EffectCallback> callbacks = new HashMap<>();
    private final Map<Integer, EffectEvents.Listener> listeners = new HashMap<>();
    private int nextId = 1;

    public String filterPath;
    public boolean mirror;
    public float volume = 1.0f;
    public int positionMs;
    /** The last message sent to the game effect, with the play time it was sent at. */
    public String lastGameJson;
    public int lastGamePlayTime;

    /** Adds an effect of the given type and returns its id; extra is stored as parameter 0. */
    public synchronized int addEffect(int type, String extra) {
        int id = nextId++;
        types.put(id, type);
        Map<Integer, Object> p = new HashMap<>();
        p.put(0, extra);
        params.put(id, p);
        return id;
    }

    public synchronized void removeEffect(int id) {
        types.remove(id);
        params.remove(id);
        callbacks.remove(id);
        listeners.remove(id);
    }

    /** Merges the parameters into the effect's; an unknown id is ignored. */
    public synchronized void updateEffectParams(int id, Map<Integer, Object> values) {
        Map<Integer, Object> p = params.get(id);
        if (p != null && values != null) {
            p.putAll(values);
        }
    }

    public void updateParams(int id, Map<Integer, Object> values) {
        updateEffectParams(id, values);
    }

    public void setEffectParams(int id, Map<Integer, Object> values) {
        updateEffectParams(id, values);
    }

    public synchronized void setEffectCallback(int id, EffectCallback callback) {
        if (types.containsKey(id)) {
            callbacks.put(id, callback);
        }
    }

    public synchronized void setEffectListener(int id, EffectEvents.Listener listener) {
        if (types.containsKey(id)) {
            listeners.put(id, listener);
        }
    }

    public synchronized void setFilterPath(String path) {
        filterPath = path;
    }

    public synchronized void clearFilter() {
        filterPath = null;
    }

    public synchronized void setGameWithJson(int playTime, String gameJson) {
        lastGamePlayTime = playTime;
        lastGameJson = gameJson;
    }

    public synchronized void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public synchronized void setVolume(float volume) {
        this.volume = volume;
    }

    public synchronized void seekTo(int ms) {
        positionMs = ms;
    }
}

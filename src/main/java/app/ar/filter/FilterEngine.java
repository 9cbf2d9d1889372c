package app.ar.filter;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The effect list of one filter session: each added effect gets an id, and its parameters (keyed
 * by the parameter number: 1 the effect path, 2 the material values, 64 the time range) are kept
 * under that id until it is removed.
 */
public class FilterEngine {

    private final Map<Integer, Integer> types = new LinkedHashMap<>();
    private final Map<Integer, Map<Integer, Object>> params = new HashMap<>();
    private int nextId = 1;

    /**
     * Adds an effect of the given type and returns its id. extra is the type's extra argument
     * ("-1" for none) and is stored as parameter 0.
     */
    public synchronized int addEffect(int type, String extra) {
        int id = nextId++;
        types.put(id, type);
        Map<Integer, Object> p = new HashMap<>();
        p.put(0, extra);
        params.put(id, p);
        return id;
    }

    /** Merges the parameters into the effect's; an unknown id is ignored. */
    public synchronized void setParams(int id, Map<Integer, Object> values) {
        Map<Integer, Object> p = params.get(id);
        if (p != null && values != null) {
            p.putAll(values);
        }
    }

    /** A copy of the effect's parameters, empty for an unknown id. */
    public synchronized Map<Integer, Object> getParams(int id) {
        Map<Integer, Object> p = params.get(id);
        return p == null ? Collections.<Integer, Object>emptyMap() : new HashMap<>(p);
    }

    /** Drops one effect and its parameters. */
    protected synchronized void removeLayer(int id) {
        types.remove(id);
        params.remove(id);
    }

    public synchronized void clearEffects() {
        types.clear();
        params.clear();
    }

    /** Removes the effect and its parameters; an unknown id is ignored. */
    public synchronized void removeEffect(int id) {
        types.remove(id);
        params.remove(id);
    }

    /**
     * The session's effects as the config an export takes: a JSON array of {"id", "type", "params"}
     * in the order they were added, parameters keyed by number.
     */
    public synchronized String getFilterConfig() {
        org.json.JSONArray arr = new org.json.JSONArray();
        for (Map.Entry<Integer, Integer> e : types.entrySet()) {
            org.json.JSONObject o = new org.json.JSONObject();
            try {
                o.put("id", e.getKey());
                o.put("type", e.getValue());
                org.json.JSONObject p = new org.json.JSONObject();
                for (Map.Entry<Integer, Object> v : params.get(e.getKey()).entrySet()) {
                    p.put(String.valueOf(v.getKey()), org.json.JSONObject.wrap(v.getValue()));
                }
                o.put("params", p);
            } catch (org.json.JSONException ignored) {
            }
            arr.put(o);
        }
        return arr.toString();
    }
}

package app.ar.filter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The effect engine of a player or export session (the object the editors hand to the watermark
 * and export code). It keeps the session's effects as {@link FilterEngine} does.
 */
public class EffectEngine extends FilterEngine {

    private final Map<Integer, Integer> filterTypes = new LinkedHashMap<>();

    /** Adds a filter of this type (extra "-1" for none) and returns its id. */
    public synchronized int addFilter(int type, String extra) {
        int id = addEffect(type, extra);
        filterTypes.put(id, type);
        return id;
    }

    /** Merges the parameters (keyed by parameter number: 1 the effect path, ...) into the filter's. */
    public void updateFilterConfig(int id, Map<Integer, Object> config) {
        setParams(id, config);
    }

    /**
     * The session's filters as one JSON text: a list of {id, type, params}. resetFilterConfig
     * takes this text back; "" or "[]" means no filters.
     */
    public synchronized String getFilterConfig() {
        java.util.ArrayList<Map<String, Object>> list = new java.util.ArrayList<>();
        for (Map.Entry<Integer, Integer> e : filterTypes.entrySet()) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", e.getKey());
            item.put("type", e.getValue());
            item.put("params", getParams(e.getKey()));
            list.add(item);
        }
        return new Gson().toJson(list);
    }

    /** Replaces the session's filters by those of a getFilterConfig text; "" clears them. */
    public synchronized void resetFilterConfig(String config) {
        clearEffects();
        filterTypes.clear();
        if (config == null || config.trim().isEmpty()) {
            return;
        }
        List<Map<String, Object>> list = new Gson().fromJson(config,
                new TypeToken<List<Map<String, Object>>>() {
                }.getType());
        if (list == null) {
            return;
        }
        for (Map<String, Object> item : list) {
            int type = ((Number) item.get("type")).intValue();
            @SuppressWarnings("unchecked")
            Map<String, Object> params = (Map<String, Object>) item.get("params");
            String extra = params != null && params.get("0") != null ? String.valueOf(params.get("0")) : "-1";
            int id = addFilter(type, extra);
            if (params != null) {
                Map<Integer, Object> values = new LinkedHashMap<>();
                for (Map.Entry<String, Object> p : params.entrySet()) {
                    values.put(Integer.parseInt(p.getKey()), p.getValue());
                }
                setParams(id, values);
            }
        }
    }

    /** The effect file (parameter 1) of the latest filter that has one, or "" when none has. */
    public synchronized String getEffectPath() {
        String path = "";
        for (Integer id : filterTypes.keySet()) {
            Object p = getParams(id).get(1);
            if (p instanceof String && !((String) p).isEmpty()) {
                path = (String) p;
            }
        }
        return path;
    }
}

package app.ar.filter;

import app.video.decode.FilterInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The effect engine of a player or export session (the object the editors hand to the watermark
 * and export code). It keeps the session's effects as {@link FilterEngine} does.
 *
 * <p>The edit screen's effect tools work on "effects" (an id from newEffectId /
 * newExclusiveEffectId) each holding one or more layers (a param id from setEditStickerEffectPath*,
 * which is a FilterEngine effect carrying the effect folder as parameter 1). Each layer keeps where
 * it is drawn (position, rotation, scale), its time range, colour and texts; each effect keeps its
 * material configs, callbacks and whether it is shown.
 */
public class EffectEngine extends FilterEngine {

    /** Parameter keys of a layer, next to FilterEngine's 1 (path), 2 (material values), 64 (time range). */
    public static final int PARAM_TRANSFORM = 4;
    public static final int PARAM_COLOR = 8;
    public static final int PARAM_TEXTS = 32;
    public static final int PARAM_FADEOUT = 128;

    private static final int TYPE_STICKER = 1;

    private static final class Effect {
        final String exclusiveTag;
        final List<Integer> layers = new ArrayList<>();
        final Map<String, Object> configs = new HashMap<>();
        final Map<Integer, Object> callbacks = new HashMap<>();
        boolean enabled = true;

        Effect(String exclusiveTag) {
            this.exclusiveTag = exclusiveTag;
        }
    }

    /** Told about each layer the engine starts: its id and what its effect files say (e.g. duration). */
    public interface FilterInfoListener {
        void onFilterInfo(int effectId, FilterInfo filterInfo);
    }

    private final Map<Integer, Effect> effects = new LinkedHashMap<>();
    private FilterInfoListener filterInfoListener;
    private int nextEffectId = 1;
    private int webResourceVersion;
    private String sessionId;

    /** The id an exporter uses to take this engine's effects (the preview's session). */
    public synchronized String getSessionId() {
        if (sessionId == null) {
            sessionId = "session-" + Integer.toHexString(System.identityHashCode(this));
        }
        return sessionId;
    }

    public synchronized void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public synchronized int newEffectId() {
        return newExclusiveEffectId(null);
    }

    public synchronized void setFilterInfoListener(FilterInfoListener listener) {
        this.filterInfoListener = listener;
    }

    /** A new effect; effects with the same (non-empty) tag are of one kind, shown one at a time. */
    public synchronized int newExclusiveEffectId(String exclusiveTag) {
        int id = nextEffectId++;
        effects.put(id, new Effect(exclusiveTag));
        return id;
    }

    private Effect effect(int effectId) {
        Effect e = effects.get(effectId);
        if (e == null) {
            e = new Effect(null);
            effects.put(effectId, e);
            nextEffectId = Math.max(nextEffectId, effectId + 1);
        }
        return e;
    }

    /** Adds a layer drawing the effect folder's content; returns its param id. */
    public synchronized int setEditStickerEffectPath(String effectPath, int effectId, boolean enabled) {
        int paramId = addEffect(TYPE_STICKER, "-1");
        Map<Integer, Object> p = new HashMap<>();
        p.put(1, effectPath);
        setParams(paramId, p);
        Effect e = effect(effectId);
        e.layers.add(paramId);
        e.enabled = enabled || e.enabled;
        FilterInfoListener listener = filterInfoListener;
        if (listener != null) {
            FilterInfo info = new FilterInfo();
            info.filterId = paramId;
            listener.onFilterInfo(effectId, info);
        }
        return paramId;
    }

    /** As setEditStickerEffectPath, placed at (x, y) (both -1..1) with the rotation and scale. */
    public synchronized int setEditStickerEffectPathAt(String effectPath, int effectId, float x, float y,
                                                       int rotation, float scale, boolean enabled) {
        int paramId = setEditStickerEffectPath(effectPath, effectId, enabled);
        changeEffectParam(x, y, rotation, scale, paramId, effectId, enabled);
        return paramId;
    }

    /** Moves, turns and scales a layer. */
    public synchronized void changeEffectParam(float x, float y, int rotation, float scale, int paramId,
                                               int effectId, boolean update) {
        Map<Integer, Object> p = new HashMap<>();
        p.put(PARAM_TRANSFORM, new float[]{x, y, rotation, scale});
        setParams(paramId, p);
    }

    /** The layer's time range in ms; -1 for both means the whole video. */
    public synchronized void setEffectTime(long startMs, long endMs, int paramId, int effectId) {
        Map<Integer, Object> p = new HashMap<>();
        p.put(64, new long[]{startMs, endMs});
        setParams(paramId, p);
    }

    /** As setEffectTime, the layer fading out over its last fadeoutMs. */
    public synchronized void setEffectTimeWithFadeout(long startMs, long endMs, long fadeoutMs, int paramId, int effectId) {
        setEffectTime(startMs, endMs, paramId, effectId);
        Map<Integer, Object> p = new HashMap<>();
        p.put(PARAM_FADEOUT, fadeoutMs);
        setParams(paramId, p);
    }

    /** Colour of a layer, channels 0..1. */
    public synchronized void setEffectColor(int effectId, int paramId, float r, float g, float b) {
        Map<Integer, Object> p = new HashMap<>();
        p.put(PARAM_COLOR, new float[]{r, g, b});
        setParams(paramId, p);
    }

    public synchronized void setEffectTexts(String[] texts, int paramId, int effectId) {
        Map<Integer, Object> p = new HashMap<>();
        p.put(PARAM_TEXTS, texts == null ? new String[0] : texts.clone());
        setParams(paramId, p);
    }

    /** Material values of the effect (merged into what it has). */
    public synchronized void setEffectConfigs(int effectId, Map<String, Object> configs) {
        if (configs != null) {
            effect(effectId).configs.putAll(configs);
        }
    }

    public synchronized Map<String, Object> getEffectConfigs(int effectId) {
        Effect e = effects.get(effectId);
        return e == null ? new HashMap<String, Object>() : new HashMap<>(e.configs);
    }

    /** Callbacks of the effect by key (16: the engine-event listener). */
    public synchronized void setEffectCallbacks(int effectId, Map<Integer, Object> callbacks) {
        if (callbacks != null) {
            effect(effectId).callbacks.putAll(callbacks);
        }
    }

    public synchronized Object getEffectCallback(int effectId, int key) {
        Effect e = effects.get(effectId);
        return e == null ? null : e.callbacks.get(key);
    }

    public synchronized void setEffectEnabled(int effectId, boolean enabled) {
        Effect e = effects.get(effectId);
        if (e != null) {
            e.enabled = enabled;
        }
    }

    public synchronized boolean isEffectEnabled(int effectId) {
        Effect e = effects.get(effectId);
        return e != null && e.enabled;
    }

    /** Removes one layer of an effect; the effect goes when its last layer does. */
    public synchronized void removeEffect(int paramId, int effectId) {
        removeLayer(paramId);
        Effect e = effects.get(effectId);
        if (e != null) {
            e.layers.remove(Integer.valueOf(paramId));
            if (e.layers.isEmpty()) {
                effects.remove(effectId);
            }
        }
    }

    /** The layers of an effect (param ids). */
    public synchronized List<Integer> getEffectLayers(int effectId) {
        Effect e = effects.get(effectId);
        return e == null ? new ArrayList<Integer>() : new ArrayList<>(e.layers);
    }

    /** The web resources (files) an effect reads were replaced: layers read them again. */
    public synchronized void changeWebResourceFile() {
        webResourceVersion++;
    }

    public synchronized int getWebResourceVersion() {
        return webResourceVersion;
    }

    @Override
    public synchronized void clearEffects() {
        super.clearEffects();
        effects.clear();
    }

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

    /** Replaces the session's filters by those of a getFilterConfig text; "" clears them. */
    public synchronized void resetFilterConfig(String config) {
        clearEffects();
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

    /** The effect file (parameter 1) of the latest effect that has one, or "" when none has. */
    public synchronized String getEffectPath() {
        String path = "";
        List<Map<String, Object>> list = new Gson().fromJson(getFilterConfig(),
                new TypeToken<List<Map<String, Object>>>() {
                }.getType());
        if (list == null) {
            return path;
        }
        for (Map<String, Object> item : list) {
            @SuppressWarnings("unchecked")
            Map<String, Object> params = (Map<String, Object>) item.get("params");
            Object p = params == null ? null : params.get("1");
            if (p instanceof String && !((String) p).isEmpty()) {
                path = (String) p;
            }
        }
        return path;
    }
}

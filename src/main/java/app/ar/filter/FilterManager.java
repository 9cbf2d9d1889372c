/*
 * Keeps a process-wide registry of filter type codes, each mapped to a handler class and a
 * parameter class, holds filter entries per group in a ParameterStore, and reports every change to
 * the listeners registered for that group. Each mutating method first updates parameterStore,
 * which returns a timestamp, then calls a send method. The send method posts an Android Message to
 * each of the group's listener Handlers, carrying a numeric code, the timestamp split into two
 * ints and an optional payload. The Handler built in addListener turns each code back into the
 * matching FilterListener callback on the chosen Looper's thread. A separate per-group
 * FilterParamUpdater map receives parameters directly through dispatchToFilter, with no Handler in
 * between.
 */
package app.ar.filter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.config.EncodeConfig;
import app.video.decode.ClassPair;
import app.video.decode.Effects.EffectInfo;
import app.video.decode.FilterInfo;
import app.video.decode.FilterParam;
import app.video.decode.FilterParamUpdater;
import app.video.decode.FilterParser;
import app.video.decode.FilterStore;
import app.video.decode.FilterUtils;
import app.video.decode.IdGenerator;
import app.video.decode.LayerCounter;
import app.video.decode.ParameterStore;
import app.video.decode.Pipeline;
import app.video.decode.TimedEntry;
import app.video.decode.Timeline;
import image.cache.ConfigManager;

import com.zalsaza.gpuimagefilter.filter.MergedVideoFilter;
import com.zalsaza.gpuimagefilter.param.ARGameFilterParameter;
import com.zalsaza.gpuimagefilter.param.ARGiftFilterParameter;
import com.zalsaza.gpuimagefilter.param.BaseFilterParameter;
import com.zalsaza.gpuimagefilter.param.BeautyFaceFilterParameter;
import com.zalsaza.gpuimagefilter.param.BlurFilterParameter;
import com.zalsaza.gpuimagefilter.param.ColorTableFilterParameter;
import com.zalsaza.gpuimagefilter.param.DecodedVideoFilterParameter;
import com.zalsaza.gpuimagefilter.param.DoubleColorTableFilterParameter;
import com.zalsaza.gpuimagefilter.param.EffectFilterParameter;
import com.zalsaza.gpuimagefilter.param.ExternalTextureFilterParameter;
import com.zalsaza.gpuimagefilter.param.FadeBlendFilterParameter;
import com.zalsaza.gpuimagefilter.param.GLTransitionsFilterParameter;
import com.zalsaza.gpuimagefilter.param.LookupTableFilterParameter;
import com.zalsaza.gpuimagefilter.param.MaskVideoFilterParameter;
import com.zalsaza.gpuimagefilter.param.MergedVideoFilterParameter;
import com.zalsaza.gpuimagefilter.param.OFBasketBallGameParameter;
import com.zalsaza.gpuimagefilter.param.OFEditStickerEffectFilterParameter;
import com.zalsaza.gpuimagefilter.param.OFGameParameter;
import com.zalsaza.gpuimagefilter.param.PuzzleFilterParameter;
import com.zalsaza.gpuimagefilter.param.RepeatSegmentFilterParameter;
import com.zalsaza.gpuimagefilter.param.StretchFilterParameter;
import com.zalsaza.gpuimagefilter.param.ThinFaceFilterParameter;
import com.zalsaza.gpuimagefilter.param.ThinFaceLiftFilterParameter;
import com.zalsaza.gpuimagefilter.param.ThinFaceOptFilterParameter;
import com.zalsaza.gpuimagefilter.param.TimeRangeEffectFilterParameter;
import com.zalsaza.gpuimagefilter.param.VideoResizeFilterParameter;
import com.zalsaza.mediafilters.RepeatSegmentFilter;
import com.zalsaza.mediafilters.VideoResizeFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FilterManager {
    /**
     * Volatile so that getInstance's double-checked locking never hands out a reference to a
     * FilterManager whose constructor has not finished.
     */
    public static volatile FilterManager sInstance;
    /**
     * Filter entries keyed by id and split by group; most queries and all timestamps used in
     * notifications come from here.
     */
    public ParameterStore<Integer, FilterInfo> parameterStore;
    /**
     * Listeners per group id. CopyOnWriteArrayList lets the send methods walk a list while
     * addListener or removeListener changes it, since each iteration works on a snapshot.
     */
    public ConcurrentHashMap<Integer, CopyOnWriteArrayList<ListenerEntry>> listeners = new ConcurrentHashMap<Integer, CopyOnWriteArrayList<ListenerEntry>>();
    /**
     * One FilterParamUpdater per group. It is created lazily in registerHandler and set back to
     * null once empty, so null means no group has a handler.
     */
    public HashMap<Integer, FilterParamUpdater> filterHandlers;
    /**
     * Filter type code to handler and parameter class pair, filled by registerFilterType and read
     * by getFilterInfo.
     */
    public ConcurrentHashMap<Integer, ClassPair> filterInfos = new ConcurrentHashMap<Integer, ClassPair>();

    /**
     * A Message carries only one obj, so code 9 packs the filter and its parameter together here;
     * a new instance is made for each listener.
     */
    public static class PendingMessage {
        public FilterInfo filter;
        public FilterParam parameter;
    }

    /**
     * Pairs a listener with the Handler that addListener creates for it; the Handler decides which
     * thread the callbacks run on.
     */
    public static class ListenerEntry {
        public FilterListener listener = null;
        public Handler handler = null;

        public ListenerEntry(FilterListener l) {
            this.listener = l;
        }

        /**
         * Equality looks only at listener identity and ignores the Handler, so removeListener can
         * build a fresh entry around the same listener and CopyOnWriteArrayList.remove still finds
         * the registered one.
         */
        @Override
        public boolean equals(Object oh) {
            if (this == oh)
                return true;

            if (oh == null || getClass() != oh.getClass()) {
                return false;
            }
            return this.listener == ((ListenerEntry) oh).listener;
        }
    }

    /**
     * Registers every built-in filter type code with its handler class and parameter class; the
     * same codes are then used by addFilter, loadFilters and the type checks such as 23 and 26.
     */
    public FilterManager() {
        parameterStore = new ParameterStore<>();
        /** register effect filter */
        registerFilterType(5, BeautyFilter.class, BeautyFaceFilterParameter.class);
        registerFilterType(6, ThinFaceFilter.class, ThinFaceFilterParameter.class);
        registerFilterType(7, ColorTableFilter.class, ColorTableFilterParameter.class);
        registerFilterType(8, EffectFilter.class, EffectFilterParameter.class);
        registerFilterType(10, DoubleColorTableFilter.class, DoubleColorTableFilterParameter.class);
        registerFilterType(11, FadeBlendFilter.class, FadeBlendFilterParameter.class);
        registerFilterType(13, TimeRangeEffectFilter.class, TimeRangeEffectFilterParameter.class);
        registerFilterType(14, OFEditStickerFilter.class, OFEditStickerEffectFilterParameter.class);
        registerFilterType(12, OFBasketBallGameFilter.class, OFBasketBallGameParameter.class);
        registerFilterType(16, PuzzleFilter.class, PuzzleFilterParameter.class);
        registerFilterType(17, OFGameFilter.class, OFGameParameter.class);
        registerFilterType(18, StretchFilter.class, StretchFilterParameter.class);
        registerFilterType(19, BlurFilter.class, BlurFilterParameter.class);
        registerFilterType(20, DecodedVideosFilter.class, DecodedVideoFilterParameter.class);
        registerFilterType(21, MergedVideoFilter.class, MergedVideoFilterParameter.class);
        registerFilterType(22, MaskVideoFilter.class, MaskVideoFilterParameter.class);
        registerFilterType(24, VideoResizeFilter.class, VideoResizeFilterParameter.class);
        registerFilterType(20, DecodedVideosFilter.class, DecodedVideoFilterParameter.class);
        registerFilterType(23, GLTransitionsFilter.class, GLTransitionsFilterParameter.class);
        registerFilterType(25, RepeatSegmentFilter.class, RepeatSegmentFilterParameter.class);
        registerFilterType(23, GLTransitionsFilter.class, GLTransitionsFilterParameter.class);
        registerFilterType(26, ARGameFilter.class, ARGameFilterParameter.class);
        registerFilterType(31, ExternalTextureFilter.class, ExternalTextureFilterParameter.class);
        registerFilterType(27, LookupTableFilter.class, LookupTableFilterParameter.class);
        registerFilterType(28, ThinFaceOptFilter.class, ThinFaceOptFilterParameter.class);
        registerFilterType(29, ThinFaceLiftFilter.class, ThinFaceLiftFilterParameter.class);
        //AR GIFT
        registerFilterType(30, ARGiftFilter.class, ARGiftFilterParameter.class);
    }

    /**
     * Lazily creates the single shared instance; the outer null check skips locking on later
     * calls, and the inner check stops two threads that both saw null from building two managers.
     */
    public static FilterManager getInstance() {
        if (sInstance == null) {
            synchronized (FilterManager.class) {
                if (sInstance == null) {
                    sInstance = new FilterManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Sends code 3, which addListener's Handler turns into onFilterUpdated with updated set to
     * true. Message's int fields cannot hold a long, so the timestamp travels as
     * FilterUtils.highWord in arg1 and lowWord in arg2, and the receiver passes them back to
     * packWords as (arg2, arg1).
     */
    public synchronized void sendFilterUpdated(FilterInfo filterInfo, Integer groupId, long timeStamp) {
        CopyOnWriteArrayList<ListenerEntry> list = listeners.get(groupId);
        if (list != null) {
            for (int i = 0; i<list.size(); i++ ) {
                ListenerEntry entry = list.get(i);
                if (entry != null && entry.handler != null) {
                    Handler handler = entry.handler;
                    handler.sendMessage(handler.obtainMessage(3, FilterUtils.highWord(timeStamp), FilterUtils.lowWord(timeStamp), filterInfo));
                }
            }

        }
    }

    /**
     * Sends code 7, the same callback as code 3 but with updated set to false; updateFilter
     * chooses this path when its sendMessage flag is false.
     */
    public synchronized void sendFilterChanged(FilterInfo filterInfo, Integer groupId,long timeStamp) {
        CopyOnWriteArrayList<ListenerEntry> list = listeners.get(groupId);
        if (list != null) {
            for (int i = 0; i<list.size(); i++ ) {
                ListenerEntry entry = list.get(i);
                if (entry != null && entry.handler != null) {
                    Handler handler = entry.handler;
                    handler.sendMessage(handler.obtainMessage(7, FilterUtils.highWord(timeStamp), FilterUtils.lowWord(timeStamp), filterInfo));
                }
            }

        }
    }

    /**
     * Sends code 9 with a PendingMessage holding both the filter and the parameter, which the
     * receiver unpacks into onFilterWithParam.
     */
    public synchronized void sendFilterWithParam(FilterInfo filterInfo, Integer groupId, long timeStamp, FilterParam param) {
        CopyOnWriteArrayList<ListenerEntry> list = listeners.get(groupId);
        if (list != null) {
            for (int i = 0; i<list.size(); i++ ) {
                ListenerEntry entry = list.get(i);
                if (entry != null && entry.handler != null) {
                    Handler handler = entry.handler;
                    PendingMessage pm = new PendingMessage();
                    pm.filter = filterInfo;
                    pm.parameter = param;
                    handler.sendMessage(handler.obtainMessage(9, FilterUtils.highWord(timeStamp), FilterUtils.lowWord(timeStamp), pm));

                }
            }

        }
    }

    /**
     * Sends code 2 with the id boxed as an Integer in obj, delivered as onIdChanged.
     */
    public synchronized void sendIdUpdated(int id, Integer groupId, long timeStamp) {
        CopyOnWriteArrayList<ListenerEntry> list = listeners.get(groupId);
        if (list != null) {
            for (int i = 0; i<list.size(); i++ ) {
                ListenerEntry entry = list.get(i);
                if (entry != null && entry.handler != null) {
                    Handler handler = entry.handler;
                    handler.sendMessage(handler.obtainMessage(2, FilterUtils.highWord(timeStamp), FilterUtils.lowWord(timeStamp), Integer.valueOf(id)));
                }
            }

        }
    }

    /**
     * Sends code 12 with no obj, delivered as onCleared with the rebuilt timestamp.
     */
    public synchronized void sendCleared(Integer groupId, long timeStamp) {
        CopyOnWriteArrayList<ListenerEntry> list = listeners.get(groupId);
        if (list != null) {
            for (int i = 0; i<list.size(); i++ ) {
                ListenerEntry entry = list.get(i);
                if (entry != null && entry.handler != null) {
                    Handler handler = entry.handler;
                    handler.sendMessage(handler.obtainMessage(12, FilterUtils.highWord(timeStamp), FilterUtils.lowWord(timeStamp)));
                }
            }

        }
    }

    /**
     * Calls the group's FilterParamUpdater directly on the caller's thread rather than through a
     * Handler. It does nothing when no handler map exists, when the group has no handler, or when
     * the parameter is null.
     */
    public void dispatchToFilter(int groupId, int filterType, Integer id, Object object, BaseFilterParameter filterParameter) {
        if (filterHandlers != null && filterHandlers.get(groupId) != null) {
            if (filterParameter == null)
                return;
            filterHandlers.get(groupId).applyParam(filterType, id, object, filterParameter);
        }
    }

    /**
     * Looks up the stored filter for this type in the group and, only when one is found and
     * non-null, sends it with the given param as code 9, stamped with the store's time.
     */
    public void notifyStoredFilter(int filterType, FilterParam param, int groupId) {
        FilterStore.Result<Integer, FilterInfo> result =  parameterStore.find(filterType, groupId);
        if (result.found && result.value != null)
            sendFilterWithParam(result.value, groupId, result.time, param);
    }

    /**
     * Returns true when the code was already registered and its pair has just been replaced,
     * because put returns the previous value; a first registration returns false.
     */
    public boolean registerFilterType(int filterType, Class handlerClass, Class parameterClass) {
        ClassPair clsPair = new ClassPair();
        clsPair.keyClass = handlerClass;
        clsPair.valueClass = parameterClass;

        return filterInfos.put(filterType, clsPair) != null;
    }

    /**
     * Removes the group's entries from the store; listeners get code 5 only when the store reports
     * a list of removed ids, so nothing is sent otherwise.
     */
    public void notifyFiltersRemoved(int groupId) {
        FilterStore.Result<Integer, FilterInfo> result = parameterStore.removeGroup(groupId);
        if (result.ids != null) {
            sendFiltersRemoved(result.ids, groupId, result.time);
        }

    }

    /**
     * Looks up the filter by id and returns false when it is absent. Otherwise it asks the store
     * to change the id using the filter's own type, and sends code 2 only when that change reports
     * found, which is also the return value.
     */
    public boolean tryUpdateFilter(int filterId, int groupId) {
        FilterStore.Result<Integer, FilterInfo> result = parameterStore.getFilter(filterId, groupId);
        if (result.value == null)
            return false;
        result = parameterStore.changeId(filterId, result.value.type, groupId);
        if (result.found) {
            sendIdUpdated(filterId, groupId, result.time);
        }
        return result.found;
    }

    /**
     * After removing the group's entry, the map is dropped once no group has a handler left.
     * Handlers of other groups stay registered.
     */
    public void unregisterHandler(int groupId) {
        if (filterHandlers != null) {
            filterHandlers.remove(groupId);
        }

        if (filterHandlers != null && filterHandlers.isEmpty())
            filterHandlers = null;
    }

    /**
     * A null listener is ignored. Removal and dropping an empty list run under the same lock as
     * addListener's get-or-create, so an add cannot put its entry into a list that has just been
     * detached. Once the key is gone, send methods find no list and skip the group.
     */
    public void removeListener(FilterListener listener, int groupId) {
        if (listener == null)
            return;
        synchronized (this) {
            Integer key = groupId;
            CopyOnWriteArrayList<ListenerEntry> list = listeners.get(key);
            if (list == null)
                return;
            // Removes only the first matching entry, so a listener added twice stays registered
            // once.
            list.remove(new ListenerEntry(listener));
            if (list.isEmpty())
                listeners.remove(key);
        }
    }

    /**
     * The parameter gets a new id from IdGenerator.nextFaceId before it is stored, so the id is
     * written into it even when the store rejects it. Returns that id after sending code 3, or -1
     * when no filter was found.
     */
    public int addFilterParameter(int filterType, BaseFilterParameter parameter, int groupId) {
        int parameterId = parameter.mParameterID = IdGenerator.nextFaceId();
        FilterStore.Result<Integer, FilterInfo> result = parameterStore.addParameter(filterType, parameter, groupId);
        if(result.found && result.value != null) {
            sendFilterUpdated(result.value,  groupId, result.time);
            return parameterId;
        }
        return -1;
    }

    /**
     * Leaves the store untouched and only tells listeners, with code 12, that the group was
     * cleared, stamped with the store's current time.
     */
    public void clearFilterType(int groupId) {
        long timeStamp = parameterStore.now().time;
        sendCleared(groupId, timeStamp);
    }

    public void attachPipeline(Pipeline pipeline, int groupId) {
        parameterStore.attach(pipeline, groupId);
    }

    /**
     * True only when the store reports a match and returns a non-null filter for this id, type and
     * parameter.
     */
    public boolean hasFilter(int filterId, int filterType, BaseFilterParameter filterParameter, int groupId) {
        FilterStore.Result<Integer, FilterInfo> filterResult = parameterStore.hasParam(filterId, filterType, filterParameter, groupId);
        return filterResult.found && filterResult.value != null;
    }

    /**
     * Takes the next layer from LayerCounter as the order, which type 26 then overrides, and takes
     * a new texture id. It stores the filter and sends code 1 with info.duplicate() rather than
     * the stored instance. The return value is the new id.
     */
    public int addFilter(int filterType, String filterPaht, int groupId) {
        FilterInfo info = new FilterInfo(filterType, filterPaht);
        info.order = LayerCounter.nextLayer();
        // AR game filters get a fixed, high layer order
        if(filterType == 26) info.order = 536870811;
        int id = IdGenerator.nextTextureId();
        info.id = id;
        info.groupId = groupId;
        long timeStamp = parameterStore.add(id, info.type, info, groupId);
        sendFilterAdded(info.duplicate(), groupId, timeStamp);
        return info.id;
    }

    /**
     * Same as addFilter except that the caller sets the order, type 26 gets no override and
     * LayerCounter is not advanced.
     */
    public int addFilterWithOrder(int filterType, String filterPath, int order, int groupId) {
        FilterInfo info = new FilterInfo(filterType, filterPath);
        info.order = order;
        int id = IdGenerator.nextTextureId();
        info.id = id;
        info.groupId = groupId;
        long timeStamp = parameterStore.add(id, info.type, info, groupId);
        sendFilterAdded(info.duplicate(), groupId, timeStamp);
        return info.id;
    }

    /**
     * Returns null when parsing yields no filters, which callers must tell apart from an empty
     * list. Otherwise the filters are sorted by ascending order, stored one by one, and announced
     * together in a single code 4 message.
     */
    public ArrayList<Integer> loadFilters(String path, int groupId, boolean newId) {
        FilterParser filterParser = new FilterParser();
        filterParser.parse(path);
        if (filterParser.filters == null || filterParser.filters.isEmpty())
            return null;
        ArrayList<Integer> idsList = new ArrayList<>();
        ArrayList<FilterInfo> filters = new ArrayList<>();
        // Sorts by ascending order; a null element compares lower than any non-null one, so nulls
        // would come first.
        Comparator<FilterInfo> layerOrderComparator = new Comparator<FilterInfo>() {
            @Override
            public int compare(FilterInfo filterInfo, FilterInfo t1) {
                if (filterInfo != null && t1 != null)
                    return filterInfo.order - t1.order;
                else if (filterInfo != null)
                    return 1;
                else if (t1 != null)
                    return -1;
                else
                    return 0;
            }
        };
        Collections.sort(filterParser.filters, layerOrderComparator);

        // Reset for each filter in the loop; because an empty parse returns early, the loop runs
        // at least once and -1 is never sent.
        long timeStamp = -1;
        int maxTextureId = Integer.MIN_VALUE;
        for (FilterInfo fi : filterParser.filters) {
            if (newId) {
                // New layers and ids are handed out in sorted order, so the loaded filters keep
                // their relative layering under fresh values.
                fi.order = LayerCounter.nextLayer();
                fi.id = IdGenerator.nextTextureId();
            }else {
                // Existing ids and layers are kept, and both counters are moved one past each
                // loaded value so later filters do not reuse them. The list is sorted by order, so
                // the layer base ends one past the highest order. For example, orders 3, 7 and 9
                // leave the base at 10. The id base ends one past the highest loaded id.
                LayerCounter.setLayerBase(fi.order + 1);
                // Ids are not sorted like orders, so a running maximum is kept; loaded ids 4, 12
                // and 7 leave the id base at 13.
                maxTextureId = Math.max(maxTextureId, fi.id);
                IdGenerator.setTextureIdBase(maxTextureId + 1);
            }

            ConfigManager.getInstance().refresh();

            // hand the first parameter of a transition filter to the group's handler
            if (EncodeConfig.useFastStart && fi.type == 23) {
                Map.Entry<?, ?> currentParamEntry = fi.parameters.firstEntry();
                BaseFilterParameter initParam = (BaseFilterParameter)currentParamEntry.getValue();
                getInstance().dispatchToFilter(groupId, fi.type, 1024, "", initParam);
            }

            // Only the last add's time is kept, and it stamps the whole batch sent below.
            timeStamp = parameterStore.add(fi.id, fi.type, fi, groupId);
            filters.add(fi);
            idsList.add(Integer.valueOf(fi.id));
        }

        if (!filters.isEmpty()) {
            // All loaded filters go to each listener as one list in a single code 4 message
            // instead of one code 1 per filter.
            sendFiltersAdded(filters, groupId, timeStamp);
        }
        return idsList;
    }

    /**
     * Creates the map on first use; a second handler for the same group replaces the first.
     */
    public void registerHandler(int groupId, FilterParamUpdater handler) {
        if (filterHandlers == null) {
            filterHandlers = new HashMap<>();
        }
        filterHandlers.put(groupId, handler);
    }

    /**
     * A null listener is ignored. The Handler is bound to the given Looper, or to the main Looper
     * when null, so every callback for this entry runs on that thread in the order messages were
     * posted.
     */
    public void addListener(FilterListener listener, Looper looper, int groupId) {
        if (listener == null)
            return;

        final ListenerEntry entry = new ListenerEntry(listener);
        Looper myLooper = (looper == null) ? Looper.getMainLooper() : looper;
        entry.handler = new Handler(myLooper) {
            @Override
            public void handleMessage(Message msg) {
                // Maps each message code back to its callback and rebuilds the timestamp from arg2
                // and arg1; code 8 carries no timestamp, and an unknown code is ignored.
                switch (msg.what) {
                    case 8:
                        entry.listener.onFinished();
                        break;
                    case 1:
                        entry.listener.onFilterAdded((FilterInfo) msg.obj, FilterUtils.packWords(msg.arg2, msg.arg1));
                        break;
                    case 4:
                        entry.listener.onFiltersAdded((ArrayList<FilterInfo>) msg.obj, FilterUtils.packWords(msg.arg2, msg.arg1));
                        break;
                    case 5:
                        entry.listener.onFiltersRemoved((ArrayList<Integer>) msg.obj, FilterUtils.packWords(msg.arg2, msg.arg1));
                        break;
                    case 2:
                        entry.listener.onIdChanged((Integer) msg.obj, FilterUtils.packWords(msg.arg2, msg.arg1));
                        break;
                    case 3:
                        entry.listener.onFilterUpdated((FilterInfo) msg.obj, FilterUtils.packWords(msg.arg2, msg.arg1), true);
                        break;
                    case 6:
                        entry.listener.onFiltersUpdated((ArrayList<FilterInfo>) msg.obj, FilterUtils.packWords(msg.arg2, msg.arg1));
                        break;
                    case 7:
                        entry.listener.onFilterUpdated((FilterInfo) msg.obj, FilterUtils.packWords(msg.arg2, msg.arg1), false);
                        break;
                    case 9:
                        PendingMessage pm = (PendingMessage) msg.obj;
                        entry.listener.onFilterWithParam(pm.filter, FilterUtils.packWords(msg.arg2, msg.arg1), pm.parameter);
                        break;
                    case 10:
                        entry.listener.onPaused(FilterUtils.packWords(msg.arg2, msg.arg1));
                        break;
                    case 11:
                        entry.listener.onStopped((Integer) msg.obj, FilterUtils.packWords(msg.arg2, msg.arg1));
                        break;
                    case 12:
                        entry.listener.onCleared(FilterUtils.packWords(msg.arg2, msg.arg1));
                        break;
                }
            }
        };

        // The lookup before the lock is replaced by the one inside it, so two callers adding to a
        // new group at once share one list. Adding the same listener twice creates two entries and
        // so two deliveries of each message.
        CopyOnWriteArrayList<ListenerEntry> list = listeners.get(groupId);
        synchronized (this) {
            list = listeners.get(groupId);
            if (list == null) {
                list = new CopyOnWriteArrayList<ListenerEntry>();
                listeners.put(groupId, list);
            }
            list.add(entry);
        }
    }

    /**
     * Works like addFilterParameter but calls the store's updateParam: the new face id is written
     * into the parameter first and returned after code 3, or -1 when nothing matched.
     */
    public int updateFilterParameter(int filterType, BaseFilterParameter parameter, int groupId) {
        int parameterId = parameter.mParameterID = IdGenerator.nextFaceId();
        FilterStore.Result<Integer, FilterInfo> result = parameterStore.updateParam(filterType, parameter, groupId);
        if(result.found && result.value != null) {
            sendFilterUpdated(result.value, groupId, result.time);
            return parameterId;
        }
        return -1;
    }

    /**
     * Like unregisterHandler, this drops only the handler of groupId.
     */
    public void releaseFilters(int groupId) {
        // The group's stored filters are cleared before its handler is dropped; listeners are not
        // told.
        parameterStore.clear(groupId);
        if (filterHandlers != null) {
            filterHandlers.remove(groupId);
            if (filterHandlers.isEmpty())
                filterHandlers = null;
        }
    }

    /**
     * Code 8 is sent with no timestamp.
     */
    public void notifyFinished(int groupId) {
        sendFinished(groupId);
    }

    /**
     * Sends code 10 stamped with the store's current time; the store itself is not changed.
     */
    public void notifyPaused(int groupId) {
        long timeStamp = parameterStore.now().time;
        sendPaused(groupId, timeStamp);
    }

    /**
     * Both builder methods call the same constructor, one with a new frame id from IdGenerator and
     * the other with the given filter type.
     */
    public ParameterBuilder newParameterBuilder() {
        return new ParameterBuilder(IdGenerator.nextFrameId());
    }

    public ParameterBuilder createParameterBuilder(int filterType) {
        return new ParameterBuilder(filterType);
    }

    public List<Timeline> getAvailableFilters() {
        return parameterStore.getTimelines();
    }

    public List<TimedEntry> getFilterInfos() {
        return parameterStore.getEntries();
    }

    public ArrayList<FilterInfo> getFiltersOfType(int groupId) {
        // Returns the infos list of the group result as the store provides it.
        return parameterStore.getGroup(groupId).infos;
    }

    public ClassPair getFilterInfo(int filterType) {
        return filterInfos.get(filterType);
    }

    /**
     * The argument goes to the store's getFilter, which tryUpdateFilter calls with a filter id,
     * and the method returns the found value or null.
     */
    public FilterInfo getFilterParameter(Integer filterType, int groupId) {
        Integer value = filterType.intValue();
        return parameterStore.getFilter(value, groupId).value;
    }

    public Pipeline getPipeline(int groupId) {
        return parameterStore.getPipeline(groupId);
    }

    public FilterStore.Result<Integer, FilterInfo> getFilterGroup(int groupId) {
        return parameterStore.getGroup(groupId);
    }

    public List<EffectInfo> getEffectInfos() {
        return parameterStore.getEffects();
    }

    /**
     * The store receives sendMessage as well. On success listeners get code 3 when sendMessage is
     * true and code 7 when it is false, and the method returns true; no message is sent on
     * failure.
     */
    public boolean updateFilter(int filterType, int id, BaseFilterParameter parameter, int groupId, boolean sendMessage) {
        FilterStore.Result<Integer, FilterInfo> result = parameterStore.updateFilter(filterType, id, parameter, groupId, sendMessage);
        if(result.found && result.value != null) {
            if (sendMessage)
                sendFilterUpdated(result.value, groupId, result.time);
            else
                sendFilterChanged(result.value, groupId, result.time);
            return true;
        }
        return false;
    }

    /**
     * Posts an empty code 8 to each of the group's listener Handlers, with no timestamp or
     * payload.
     */
    public void sendFinished(Integer groupId) {
        CopyOnWriteArrayList<ListenerEntry> list = listeners.get(groupId);
        if (list != null) {
            for (int i = 0; i<list.size(); i++ ) {
                ListenerEntry entry = list.get(i);
                if (entry != null && entry.handler != null) {
                    Handler handler = entry.handler;
                    handler.sendEmptyMessage(8);
                }
            }

        }
    }
    /**
     * Sends code 1 with the single added filter as obj, delivered as onFilterAdded.
     */
    public synchronized void sendFilterAdded(FilterInfo filterInfo, Integer groupId, long timeStamp) {
        CopyOnWriteArrayList<ListenerEntry> list = listeners.get(groupId);
        if (list != null) {
            for (int i = 0; i<list.size(); i++ ) {
                ListenerEntry entry = list.get(i);
                if (entry != null && entry.handler != null) {
                    Handler handler = entry.handler;
                    handler.sendMessage(handler.obtainMessage(1, FilterUtils.highWord(timeStamp), FilterUtils.lowWord(timeStamp), filterInfo));
                }
            }

        }

    }

    /**
     * Sends code 4, and every listener receives the same list object.
     */
    public synchronized void sendFiltersAdded(ArrayList<FilterInfo> filterInfos, Integer groupId, long timeStamp) {
        CopyOnWriteArrayList<ListenerEntry> list = listeners.get(groupId);
        if (list != null) {
            for (int i = 0; i<list.size(); i++ ) {
                ListenerEntry entry = list.get(i);
                if (entry != null && entry.handler != null) {
                    Handler handler = entry.handler;
                    handler.sendMessage(handler.obtainMessage(4, FilterUtils.highWord(timeStamp), FilterUtils.lowWord(timeStamp), filterInfos));
                }
            }

        }

    }

    /**
     * Sends code 5 with the list of removed ids, shared by all listeners.
     */
    public synchronized void sendFiltersRemoved(ArrayList<Integer> ids, Integer groupId, long timeStamp) {
        CopyOnWriteArrayList<ListenerEntry> list = listeners.get(groupId);
        if (list != null) {
            for (int i = 0; i<list.size(); i++ ) {
                ListenerEntry entry = list.get(i);
                if (entry != null && entry.handler != null) {
                    Handler handler = entry.handler;
                    handler.sendMessage(handler.obtainMessage(5, FilterUtils.highWord(timeStamp), FilterUtils.lowWord(timeStamp), ids));
                }
            }

        }

    }

    /**
     * Sends code 10 with no obj, delivered as onPaused.
     */
    public synchronized void sendPaused(Integer groupId, long timeStamp) {
        CopyOnWriteArrayList<ListenerEntry> list = listeners.get(groupId);
        if (list != null) {
            for (int i = 0; i<list.size(); i++ ) {
                ListenerEntry entry = list.get(i);
                if (entry != null && entry.handler != null) {
                    Handler handler = entry.handler;
                    handler.sendMessage(handler.obtainMessage(10, FilterUtils.highWord(timeStamp), FilterUtils.lowWord(timeStamp)));
                }
            }

        }

    }

     /**
      * Callbacks arrive on the Looper given to addListener, and each timeStamp is the value
      * rebuilt from the message's two int fields.
      */
     public interface FilterListener {

         void onFiltersAdded(ArrayList<FilterInfo> filterInfos,long timeStamp);

         void onFilterAdded(FilterInfo param, long timeStamp);

         /**
          * updated is true when the message came as code 3 and false when it came as code 7.
          */
         void onFilterUpdated( FilterInfo param, long timeStamp,boolean updated);

         void onFiltersUpdated(ArrayList<FilterInfo> filterInfos,long timeStamp);

         void onFilterWithParam(FilterInfo filterInfo, long timeStamp, FilterParam parameter);

         void onFiltersRemoved(ArrayList<Integer> ids, long timeStamp);

         void onIdChanged( Integer id, long timeStamp);

         void onPaused(long timeStamp);

         void onStopped(Integer id, long timeStamp);

         void onFinished();

         void onCleared(long timeStamp);
    }
}

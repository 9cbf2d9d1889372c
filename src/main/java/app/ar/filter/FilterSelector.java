/*
 * Chooses which stored filters apply to each media sample by its timestamp. Ids are registered
 * through addFilterId, either into a global list or into per-group lists keyed by their filter's
 * groupKey. processMediaSample then takes every active global filter plus at most one active
 * filter per group, writes the ids onto the sample and passes it on. A filter counts as active
 * when one of its parameters is visible with a time range covering the timestamp.
 */
package app.ar.filter;

import com.zalsaza.gpuimagefilter.param.BaseFilterParameter;
import com.zalsaza.ymrmodel.YYMediaSample;

import app.video.decode.FilterInfo;
import app.video.decode.FilterStore;
import app.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FilterSelector extends BaseFilter {
    /**
     * Passed as the second argument to every filterStore lookup in this class.
     */
    public static final Integer DEFAULT_ID = 0;
    public FilterStore<Integer, BaseFilter> filterStore;

    /**
     * Maps each group key to its ids in insertion order. A key's list is created on the first add
     * and kept, possibly empty, after removals.
     */
    public Map<String, List<Integer>> idsByKey = new HashMap<>();
    // filters whose key is "-1"; all active ones are applied
    public List<Integer> globalIds = new ArrayList<>();

    public FilterSelector(final FilterStore<Integer, BaseFilter> fs) {
        filterStore = fs;
    }

    /**
     * Routes the id by its filter's groupKey at add time. Adding the same id twice stores it
     * twice, and removeFilterId drops only one occurrence per call.
     */
    public void addFilterId(final int id) {
        BaseFilter baseFilter = filterStore.get(id, DEFAULT_ID);
        if (null == baseFilter || null == baseFilter.getFilterInfo()) {
            Logger.log("VideoFilterSelector", "addFilterID is null");
            return;
        }

        String key = baseFilter.getFilterInfo().groupKey;
        if (key.equals("-1")) {
            globalIds.add(id);
        } else {
            if (idsByKey.containsKey(baseFilter.getFilterInfo().groupKey)) {
                idsByKey.get(baseFilter.getFilterInfo().groupKey).add(id);
            } else {
                List<Integer> tmpIds = new ArrayList<>();
                tmpIds.add(id);
                idsByKey.put(baseFilter.getFilterInfo().groupKey, tmpIds);
            }
        }
    }

    @Override
    public boolean processMediaSample(YYMediaSample pYYMediaSample, Object object) {
        // Global filters come first, newest-added first. A fresh list replaces whatever ids the
        // sample already carried.
        pYYMediaSample.mApplyFilterIDs = new ArrayList<>(collectActiveFilters(pYYMediaSample.mTimestampMs, globalIds));

        // Then one id per group, in HashMap iteration order, which is unspecified.
        Iterator<List<Integer>> it = idsByKey.values().iterator();
        while (it.hasNext()) {
            int id = findActiveFilter(pYYMediaSample.mTimestampMs, it.next());
            if (id != -1) {
                pYYMediaSample.mApplyFilterIDs.add(id);
            }
        }
        // Passes the sample on and returns true however many ids matched, including none.
        deliverToDownStream(pYYMediaSample);
        return true;
    }

    // returns the last added filter of the list that is visible at pts, or -1
    public int findActiveFilter(long pts, List<Integer> filterIds) {
        // Walks from the end so the newest-added id wins: for list [3, 7] with both visible at
        // 1500 ms, 7 is returned.
        for (int i = filterIds.size() - 1; i >= 0; i--) {
            int id = filterIds.get(i);
            BaseFilter baseFilter = filterStore.get(id, DEFAULT_ID);
            if (null == baseFilter) {
                continue;
            }

            FilterInfo filterInfo = baseFilter.getFilterInfo();
            // Filters with no parameters are never active.
            if (null == filterInfo || null == filterInfo.params || filterInfo.params.isEmpty()) {
                continue;
            }

            Set<Map.Entry<Integer, BaseFilterParameter>> entrySet = filterInfo.params.entrySet();
            for (Map.Entry<Integer, BaseFilterParameter> entry : entrySet) {
                BaseFilterParameter filterParam = entry.getValue();
                long startPtsMs = filterParam.mStartPtsMs;
                long endPtsMs = filterParam.mEndPtsMs;
                if (filterParam.mVisible && isInRange(startPtsMs, endPtsMs, pts)) {
                    return id;
                }
            }
        }
        return -1;
    }

    // collects every filter of the list that is visible at pts
    public List<Integer> collectActiveFilters(long pts, List<Integer> filterIds) {
        List<Integer> activeFilterIds = new ArrayList<>();
        // Uses the same test as findActiveFilter but keeps every match. The break adds each list
        // entry at most once, even when several of its parameters match.
        for (int i = filterIds.size() - 1; i >= 0; i--) {
            int id = filterIds.get(i);
            BaseFilter baseFilter = filterStore.get(id, DEFAULT_ID);
            if (null == baseFilter) {
                continue;
            }

            FilterInfo filterInfo = baseFilter.getFilterInfo();
            if (null == filterInfo || null == filterInfo.params || filterInfo.params.isEmpty()) {
                continue;
            }

            Set<Map.Entry<Integer, BaseFilterParameter>> entrySet = filterInfo.params.entrySet();
            for (Map.Entry<Integer, BaseFilterParameter> entry : entrySet) {
                BaseFilterParameter filterParam = entry.getValue();
                long startPtsMs = filterParam.mStartPtsMs;
                long endPtsMs = filterParam.mEndPtsMs;
                if (filterParam.mVisible && isInRange(startPtsMs, endPtsMs, pts)) {
                    activeFilterIds.add(id);
                    break;
                }
            }
        }
        return activeFilterIds;
    }

    public void removeFilterId(final int id) {
        BaseFilter baseFilter = filterStore.get(id, DEFAULT_ID);
        if (null == baseFilter || null == baseFilter.getFilterInfo()) {
            Logger.log("VideoFilterSelector", "removeFilterID is null");
            return;
        }

        if (idsByKey.containsKey(baseFilter.getFilterInfo().groupKey)) {
            // Searches only the list under the filter's current groupKey. The Integer cast selects
            // remove(Object), not removal by index.
            idsByKey.get(baseFilter.getFilterInfo().groupKey).remove((Integer) id);
        }

        if (globalIds.contains(id)) {
            globalIds.remove((Integer) id);
        }
    }

    // a range of -1 to -1 means always in range
    public final boolean isInRange(long startPtsMs, long endPtsMs, float pts) {
        // Both ends are inclusive and pts is compared as a float: start 1000 and end 2000 give
        // true for 1000, 1500 and 2000, and false for 2001.
        return (startPtsMs == -1 && endPtsMs == -1) || (pts >= startPtsMs && pts <= endPtsMs);
    }
}

/*
 * Collects, per type id, the set of ids shown to the user and reports each type's ids as one
 * underscore-joined string. addExpressionId fills the per-type sets and markTypeUpdated records
 * which types to include; reportAll walks those recorded types and calls reportTypeIds for each.
 * All state lives in static collections shared by every caller, kept until reset clears it. A
 * separate per-type show flag is kept alongside and is read by isShowing.
 */
package app.publish;

import android.util.SparseArray;

import com.yy.mobile.util.FP;
import com.yy.mobile.util.log.MLog;

import java.util.HashSet;
import java.util.Set;

public class BrushEffectStatisticHelper {

    /**
     * Maps a type id to the set of ids added for it; filled only by addExpressionId.
     */
    public static SparseArray<Set<Integer>> idSetsByType = new SparseArray<>();

    public static SparseArray<Boolean> showFlags = new SparseArray<>();

    /**
     * Types that reportAll will report, so a type with ids but never marked is left out.
     */
    public static Set<Integer> typeIds = new HashSet<>();

    /**
     * 上报全部分类展示的ID。
     */
    public static void reportAll() {
        // With no ids for any type there is nothing to send, so the marked types are skipped
        // entirely.
        if (FP.empty(idSetsByType)) {
            return;
        }
        for (Integer typeId : typeIds) {
            if (null != typeId) {
                // A marked type with no ids just logs inside reportTypeIds and sends nothing.
                reportTypeIds(typeId);
            }
        }
    }

    /**
     * 上报
     */
    public static void reportTypeIds(int curTypeId) {
        if (FP.empty(idSetsByType)) {
            MLog.info("BrushEffectStatisticHelper", "getShowStatisicId expressionIds is null!");
            return;
        }
        Set<Integer> idSet = idSetsByType.get(curTypeId);
        if (FP.empty(idSet)) {
            MLog.info("BrushEffectStatisticHelper", "getShowStatisicId idSet is null!");
            return;
        }
        // index counts every element, nulls included, so the separator is written after each
        // element except the one at the last position; {3, 7, 9} yields "3_7_9" in the set's
        // iteration order.
        StringBuilder sb = new StringBuilder();//展示的id ，以_分割
        int index = 1;
        for (Integer i : idSet) {
            if (null != i) {
                sb.append(String.valueOf(i));
                if (index < idSet.size()) {
                    sb.append("_");
                }
            }
            index++;
        }

        String ids = sb.toString();
        MLog.info("BrushEffectStatisticHelper", "typeId:" + curTypeId + " ids:" + ids);

        // The type id becomes the key and the joined id list the sub key.
        reportStatistic(String.valueOf(curTypeId), ids);
    }

    public static void reportStatistic(String ntf_key, String ntf_sub_key){
    }

    public static void markTypeUpdated(int curTypeId) {
        MLog.info("BrushEffectStatisticHelper", "updateTypeIds type:" + curTypeId);
        typeIds.add(curTypeId);
    }

    public static void addExpressionId(int typeId, int id) {
        Set<Integer> set = idSetsByType.get(typeId);
        // A missing or empty set is replaced by a new one, so the first id for a type creates its
        // entry.
        if (FP.empty(set)) {
            set = new HashSet<>();
            idSetsByType.put(typeId, set);
        }
        // Being a set, adding the same id twice for a type keeps one copy.
        set.add(id);
    }

    public static void setShowFlag(int typeId, boolean flag) {
        showFlags.put(typeId, flag);
    }

    /**
     * A type with no stored flag counts as showing; only an explicit false returns false.
     */
    public static boolean isShowing(int typeId) {
        Boolean result = showFlags.get(typeId);
        if (result == null) {
            return true;
        } else {
            return result;
        }
    }

    /**
     * Empties all three collections, so later reports start from nothing until ids and types are
     * added again.
     */
    public static void reset() {
        if (!FP.empty(showFlags)) {
            showFlags.clear();
        }
        if (!FP.empty(idSetsByType)) {
            idSetsByType.clear();
        }
        if (!FP.empty(typeIds)) {
            typeIds.clear();
        }
        MLog.info("BrushEffectStatisticHelper", "reset");
    }

    public static void onTypeChanged(int type) {
    }
}

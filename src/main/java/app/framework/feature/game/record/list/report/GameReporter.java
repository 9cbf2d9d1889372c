package app.framework.feature.game.record.list.report;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.stats.StatsReporter;

/**
 * Exposure reports of the record screen's game list: a group's page reports its fully visible items
 * once when it is first laid out (a group counts as needing it until told otherwise), again when
 * its tab is chosen, and every group again after the panel is shown or hidden.
 */
public final class GameReporter {
    private static final Map<Integer, Boolean> exposureNeeded = new ConcurrentHashMap<>();

    private GameReporter() {
    }

    public static boolean isExposureNeeded(int typeId) {
        Boolean needed = exposureNeeded.get(typeId);
        return needed == null || needed;
    }

    public static void setExposureNeeded(int typeId, boolean needed) {
        exposureNeeded.put(typeId, needed);
    }

    /** Every group reports its items again the next time its page is seen. */
    public static void clearExposure() {
        exposureNeeded.clear();
    }

    /** One item of group categoryId was seen in the list. */
    public static void reportItem(int categoryId, int id) {
        Map<String, String> fields = new HashMap<>();
        fields.put("typeId", String.valueOf(categoryId));
        fields.put("effectId", String.valueOf(id));
        StatsReporter.getInstance().report("recordExpressionExpose", "content", fields);
    }
}

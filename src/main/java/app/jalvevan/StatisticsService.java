/*
 * Statistics contract for counting events, optionally with string extras, and for recording
 * values.
 */
package app.jalvevan;

import java.util.Map;

public interface StatisticsService {
    void onEvent(String id);

    void onEvent(String id, Map<String, String> extra);

    void recordValue(String id, String value);
}

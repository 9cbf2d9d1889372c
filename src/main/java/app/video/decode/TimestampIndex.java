package app.video.decode;

import java.util.List;

public class TimestampIndex {
    public List<TimedEntry> entries;

    private static final long TIME_TOLERANCE = 40;

    public static class SearchResult {
        public boolean found;
        public int index;

        public SearchResult() {
            found = false;
            index = -1;
        }
    }

    /**
     * entries must be sorted by ascending timestamp. The loop finds the first entry later than
     * key. That entry wins if it is within tolerance and closer than the one before it, otherwise
     * the one before it is tried. If neither matches, found stays false and index is the insertion
     * point. With stamps 0, 33, 66 and key 50, the result is index 2.
     */
    public SearchResult searchEntry(long key) {
        SearchResult result = new SearchResult();

        int low = 0;
        int high = entries.size();

        int mid = 0;
        while (low < high) {
            mid = (low + high) / 2;
            if (key < entries.get(mid).timestamp)
                high = mid;
            else
                low = mid + 1;
        }

        result.index = low;
        if ((result.index < entries.size())
                && (Math.abs(entries.get(result.index).timestamp - key) < TIME_TOLERANCE)
                && (result.index == 0 || entries.get(result.index).timestamp - key < key - entries.get(result.index - 1).timestamp)) {
            result.found = true;
        } else if (result.index > 0
                && (Math.abs(entries.get(result.index - 1).timestamp - key) < TIME_TOLERANCE)) {
            result.found = true;
            result.index--;
        }

        return result;
    }
}

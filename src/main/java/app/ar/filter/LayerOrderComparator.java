/*
 * Sorts FilterInfo by ascending order, with nulls placed first; this is the same rule as the
 * comparator in loadFilters.
 */
package app.ar.filter;

import app.video.decode.FilterInfo;

import java.util.Comparator;

public class LayerOrderComparator implements Comparator<FilterInfo> {
    @Override
    public int compare(FilterInfo lhs, FilterInfo rhs) {
        if (lhs != null && rhs != null)
            return lhs.order - rhs.order;
        else if (lhs != null)
            return 1;
        else if (rhs != null)
            return -1;
        else
            return 0;
    }
}

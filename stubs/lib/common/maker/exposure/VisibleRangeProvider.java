// Stand-in for the maker's list-exposure library (VisibleRangeProvider), which no registry serves:
// what a list shows, for ExposureTracker.
package lib.common.maker.exposure;

public interface VisibleRangeProvider {
    int firstVisiblePosition();

    int lastVisiblePosition();

    boolean isDataEmpty();
}

package app.camera.filter.presenter;

/**
 * A presenter that drives the filter of a camera or edit preview from a filter layout.
 */
public interface FilterPresenter {
}

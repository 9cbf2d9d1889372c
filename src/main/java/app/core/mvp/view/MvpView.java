package app.core.mvp.view;

/**
 * Marker for the view side of a model-view-presenter pair; the concrete views declare their own
 * callbacks.
 */
public interface MvpView {
}

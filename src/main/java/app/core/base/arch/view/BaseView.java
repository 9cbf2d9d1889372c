package app.core.base.arch.view;

/** Marker for the view side of a presenter/view pair. */
public interface BaseView {
}

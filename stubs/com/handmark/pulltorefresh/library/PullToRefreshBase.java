// Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase of Chris Banes' Android-PullToRefresh
// library (com.handmark.pulltorefresh), which no registry here serves: a layout holding the scrolling view
// (the "refreshable view"), built from the same attributes, and the pull mode; the pull gesture and its
// header are not drawn (the app's callers switch pulling off).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which ends of the view may be pulled to refresh. */
    public enum Mode {
        DISABLED,
        PULL_FROM_START
    }

    private final T refreshableView;
    private Mode mode = Mode.PULL_FROM_START;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The scrolling view, made from the layout's attributes (e.g. a grid's column count). */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final Mode getMode() {
        return mode;
    }
}

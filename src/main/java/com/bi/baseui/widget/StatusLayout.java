package com.bi.baseui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A container that shows a "loading more" spinner at its bottom while a list under it loads its
 * next page (shown by showLoadMore, hidden by hideLoadMore).
 */
public class StatusLayout extends FrameLayout {

    private View loadMoreView;

    public StatusLayout(Context context) {
        super(context);
    }

    public StatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showLoadMore() {
        if (loadMoreView == null) {
            loadMoreView = new ProgressBar(getContext());
            addView(loadMoreView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
        loadMoreView.setVisibility(VISIBLE);
    }

    public void hideLoadMore() {
        if (loadMoreView != null) {
            loadMoreView.setVisibility(GONE);
        }
    }
}

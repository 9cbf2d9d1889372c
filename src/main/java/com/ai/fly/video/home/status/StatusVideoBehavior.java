/*
 * Keeps the RecyclerView's first header view one pixel taller than the sibling whose id is
 * status_content_layout. layoutDependsOn picks that sibling by id, and CoordinatorLayout then
 * calls onDependentViewChanged whenever it changes, which copies its height onto the header.
 */
package com.ai.fly.video.home.status;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.fly.video.R;
import com.ai.fly.video.home.VideoListAdapter;

public class StatusVideoBehavior extends CoordinatorLayout.Behavior<RecyclerView> {
    public StatusVideoBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent,
                                   @NonNull RecyclerView child,
                                   @NonNull View dependency) {
        if (dependency.getId() == R.id.status_content_layout) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent,
                                          @NonNull RecyclerView child,
                                          @NonNull View dependency) {
        // Assumes the child's adapter is a VideoListAdapter with at least one view in its header
        // layout; otherwise the cast or the child lookup fails. A 300 px dependency gives a 301 px
        // header.
        VideoListAdapter adapter = (VideoListAdapter) child.getAdapter();
        LinearLayout headerLayout = adapter.getHeaderLayout();
        View headerView = headerLayout.getChildAt(0);
        ViewGroup.LayoutParams params = headerView.getLayoutParams();
        params.height = dependency.getHeight() + 1;
        headerView.requestLayout();
        // Returning true tells CoordinatorLayout that the child's layout changed.
        return true;
    }
}

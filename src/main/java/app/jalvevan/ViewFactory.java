package app.jalvevan;

import android.view.View;
import android.view.ViewGroup;

import d.b.i0;
import d.b.j0;

import java.util.List;

/**
 * Builds the page view for a pager and loads its items and indexes by position.
 */
public interface ViewFactory {
    @j0
    View createView(@i0 ViewGroup pagerView);

    List<Object> loadItems(@i0 Object data, int position);

    List<Integer> loadIndexes(@i0 Object data, int position);
}

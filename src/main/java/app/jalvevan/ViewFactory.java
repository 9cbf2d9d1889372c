/*
 * Creates a view inside a pager container, possibly null, and loads item and index lists for a
 * given data object and position.
 */
package app.jalvevan;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public interface ViewFactory {
    @Nullable
    View createView(@NonNull ViewGroup pagerView);

    List<Object> loadItems(@NonNull Object data, int position);

    List<Integer> loadIndexes(@NonNull Object data, int position);
}

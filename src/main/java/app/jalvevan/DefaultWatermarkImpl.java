/*
 * Fallback watermark factory that produces no view and no item or index lists; all three methods
 * return null, so callers must check each result.
 */
package app.jalvevan;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class DefaultWatermarkImpl implements ViewFactory {
    @Nullable
    @Override
    public View createView(@NonNull ViewGroup parent) {
        return null;
    }

    @Override
    public List<Object> loadItems(@NonNull Object item, int userId) {
        return null;
    }

    @Override
    public List<Integer> loadIndexes(@NonNull Object item, int viewType) {
        return null;
    }
}

/*
 * Fragment base for the sticker screens that reports each time it becomes visible and builds the
 * sticker folder path for the current draft. It tells its VisibilityListener when it is resumed or
 * unhidden while visible; the listener interface also carries data-change and tap callbacks. The
 * path comes from the hosting EditActivity's edit session.
 */
package app.publish;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.bi.minivideo.main.camera.edit.EditActivity;

import java.util.Locale;

public class StickerFragment extends Fragment {

    public VisibilityListener visibilityListener;

    public void setVisibilityListener(VisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    /**
     * @param object 选中的item
     */
    public void onSelected(Object object) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The single & evaluates both sides, but the result matches &&: notify only when unhidden
        // and actually visible.
        if (!hidden & isVisible()) {
            notifyVisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isVisible()) {
            notifyVisible();
        }
    }

    public final void notifyVisible() {
        // A listener must be set before the fragment is resumed or unhidden, or this throws
        // NullPointerException.
        visibilityListener.onShown(this);
    }

    public String getStickerPath() {
        // Assumes the host is an EditActivity; any other host makes the cast throw.
        final EditActivity activity = (EditActivity) getActivity();
        if (activity == null) {
            // Returns an empty string, not null, when detached or when the draft has no path.
            return "";
        }
        String stickerPath = activity.getEditSession().getDraftPath(activity.getEditSession().getCurDraftId());
        if (TextUtils.isEmpty(stickerPath)) {
            return "";
        }
        // For a draft path "/data/d1" this gives "/data/d1/sticker/", always ending in a slash.
        return String.format(Locale.US, "%s/sticker/", stickerPath);
    }

    public static interface VisibilityListener {
        public void onDataChanged(StickerFragment fragment, Object object);

        public void onShown(StickerFragment fragment);

        public void onTapped(StickerFragment fragment);
    }
}

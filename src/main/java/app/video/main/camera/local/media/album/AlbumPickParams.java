package app.video.main.camera.local.media.album;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Builds the extras of the album picker (AlbumPickActivity, then PhotoPickActivity): how many
 * pictures may be picked, the largest file size, the title, the paths already picked.
 */
public class AlbumPickParams {
    private final Bundle bundle = new Bundle();

    public void setPictureAmount(int amount) {
        bundle.putInt("params_picture_amount", amount);
    }

    public void setPictureMaxSize(int maxSize) {
        bundle.putInt("params_picture_max_size", maxSize);
    }

    /** The text of the picker's complete button. */
    public void setTitle(String title) {
        bundle.putString("params_complete_button_text", title);
    }

    public void setSelectedPaths(ArrayList<String> paths) {
        bundle.putStringArrayList("params_selected_paths", paths);
    }

    /** Shows the pickers' title-bar cancel button (hidden when false). */
    public void setEnableFeatures(boolean enable) {
        bundle.putBoolean("params_hide_title_right", !enable);
    }

    public Bundle build() {
        return new Bundle(bundle);
    }
}

/*
 * Pairs one music download progress value with the MusicItem it belongs to.
 */
package app.game.model.task;

import com.bi.musicstore.music.MusicItem;

public class MusicRecordResult {
    public int progress;
    public MusicItem item;

    public MusicRecordResult(int progress, MusicItem item) {
        this.progress = progress;
        this.item = item;
    }
}

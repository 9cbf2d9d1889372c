package app.video.main.widget.sticker;

import android.view.MotionEvent;

import com.bi.minivideo.widget.sticker.StickerView;

/**
 * What touching one of the current sticker's corner icons does.
 */
public interface StickerIconEvent {
    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}

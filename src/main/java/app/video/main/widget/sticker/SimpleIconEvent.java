package app.video.main.widget.sticker;

import android.view.MotionEvent;

import com.bi.minivideo.widget.sticker.StickerView;

/**
 * An icon that acts once, when the finger is lifted from it.
 */
public abstract class SimpleIconEvent implements StickerIconEvent {

    public abstract void onIconClick(StickerView stickerView);

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        onIconClick(stickerView);
    }
}

package app.video.main.widget.sticker;

import com.bi.minivideo.widget.sticker.StickerView;

/**
 * The delete icon: removes the current sticker.
 */
public class DeleteIconEvent extends SimpleIconEvent {
    @Override
    public void onIconClick(StickerView stickerView) {
        stickerView.removeCurrentSticker();
    }
}

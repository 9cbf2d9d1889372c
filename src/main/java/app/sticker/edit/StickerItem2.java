package app.sticker.edit;

import android.graphics.drawable.BitmapDrawable;

import com.bi.minivideo.main.camera.edit.stickerdata.TextStickerData;

import androidx.annotation.NonNull;

import app.ui.drawable.BaseDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Drawable sticker that keeps its source files and a data object; files always holds at least one
 * file.
 */
public class StickerItem2<T> extends BaseDrawable {
    public List<File> files = new ArrayList<>();
    public T data;
    public int quality = 100;

    /**
     * Create sticker item with single frame.
     *
     * @param file File of sticker.
     * @param data Data object of the sticker.
     */
    public StickerItem2(File file, T data) {
        super(new BitmapDrawable(file.getAbsolutePath()));
        this.data = data;
        files.add(file);
    }

    /**
     * Create sticker item with multiple frames.
     *
     * @param files File list of frame stickers.
     * @param duration Duration for each frame.
     * @param data Data object of the sticker.
     * @param sampleSize Used to scale bitmaps for low memory device.
     */
    public StickerItem2(List<File> files, int duration, T data, int sampleSize) {
        super(new FrameAnimationDrawable(files, duration, sampleSize));
        this.data = data;
        this.files.addAll(files);
        this.quality = duration;
    }

    public List<File> getFiles() {
        return files;
    }

    public T getData() {
        return data;
    }

    public int getQuality() {
        return quality;
    }

    /**
     * Turns the item into a single-frame sticker: the drawable is replaced and files keeps only
     * the new file.
     */
    public void replaceFile(@NonNull File file) {
        setDrawable(new BitmapDrawable(file.getAbsolutePath()));
        files.clear();
        files.add(file);
    }

    @Override
    public boolean isTextSticker() {
        // True only for TextStickerData; null data gives false.
        return data instanceof TextStickerData;
    }
}

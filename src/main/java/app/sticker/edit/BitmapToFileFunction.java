/*
 * RxJava mapping step that writes each incoming bitmap to the fixed filePath through
 * StickerAddFragment.saveEmojiBitmap, which recycles it, then emits that path.
 */
package app.sticker.edit;

import android.graphics.Bitmap;

import io.reactivex.functions.Function;

public final class BitmapToFileFunction implements Function<Bitmap, String> {

    public final String filePath;

    public BitmapToFileFunction(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public final String apply(Bitmap bitmap) throws Exception {
        StickerAddFragment.saveEmojiBitmap(filePath, bitmap);
        return filePath;
    }
}

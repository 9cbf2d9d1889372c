/*
 * Adapts TextEffectAddFragment.saveBitmapToFile as an RxJava map step: each incoming bitmap is
 * written as a PNG to the path fixed at construction, and that path is returned.
 */
package app.text.sticker.edit;

import android.graphics.Bitmap;

import io.reactivex.functions.Function;

public final class SaveBitmapFunction implements Function<Bitmap, String> {
    public final String filePath;

    public SaveBitmapFunction(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public final String apply(Bitmap bitmap) throws Exception {
        return TextEffectAddFragment.saveBitmapToFile(this.filePath, bitmap);
    }
}

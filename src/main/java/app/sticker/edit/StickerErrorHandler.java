/*
 * RxJava error consumer that reports any throwable as a load failure for stickerModel.
 */
package app.sticker.edit;

import io.reactivex.functions.Consumer;

public class StickerErrorHandler implements Consumer<Throwable> {

    public StickerModel stickerModel;

    @Override
    public void accept(Throwable throwable) throws Exception {
        StickerModel.notifyLoadFailed(stickerModel);
    }
}

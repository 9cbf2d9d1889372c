/*
 * RxJava consumer for a decal load: a null result counts as a failure. Any other result is stored
 * on stickerModel and applied, and the load listener, if one is set, is told with the model's
 * cache key and the value 2.
 */
package app.sticker.edit;

import com.yy.mobile.util.log.MLog;

import app.sticker.edit.decal.DecalResult;

import io.reactivex.functions.Consumer;

public class StickerLoadObserver implements Consumer<DecalResult> {

    public StickerModel stickerModel;

    @Override
    public void accept(DecalResult result) throws Exception {
        if (result == null) {
            StickerModel.notifyLoadFailed(stickerModel);
            return;
        }

        StickerModel.setDecalResult(stickerModel, result);
        StickerModel.applyDecal(stickerModel, result);
        MLog.debug("StickerModel", "loadFromCache:" + StickerModel.getCacheKey(stickerModel));
        if (StickerModel.getLoadListener(stickerModel) != null) {
            StickerModel.getLoadListener(stickerModel).onLoaded(StickerModel.getCacheKey(stickerModel), 2);
        }
    }
}

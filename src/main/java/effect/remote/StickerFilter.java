/*
 * Adapts EffectRepository.filterStickers to an RxJava map function, so a decal response keeps only
 * its first sticker item.
 */
package effect.remote;

import app.mini.main.camera.edit.effect.data.decal.DecalResult;

import io.reactivex.functions.Function;

public final class StickerFilter implements Function {

    public static final StickerFilter instance = new StickerFilter();

    @Override
    public final Object apply(Object o) throws Exception {
        DecalResult result = (DecalResult) o;
        return EffectRepository.filterStickers(result);
    }
}

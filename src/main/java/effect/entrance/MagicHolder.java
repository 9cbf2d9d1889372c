/*
 * Binds list items registered under "magicItem" to a MagicItemView. Full binds pass the
 * LocalEffectItem from the BrickInfo extra, and partial updates pass that item along with the
 * payload object. Recycling is forwarded to the view's onRecycled.
 */
package effect.entrance;

import com.bi.minivideo.main.camera.edit.item.MagicItemView;
import com.bi.minivideo.main.camera.edit.model.LocalEffectItem;

import yang.brickfw.AbstractBrickHolder;
import yang.brickfw.BrickHolder;
import yang.brickfw.BrickInfo;

@BrickHolder("magicItem")
public class MagicHolder extends AbstractBrickHolder {

    public MagicItemView view;

    public MagicHolder(MagicItemView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void onViewRecycled() {
        view.onRecycled();
    }

    @Override
    public void setBrickInfo(BrickInfo data) {
        LocalEffectItem item = data.getExtra();
        view.setData(item);
    }

    @Override
    public void setBrickInfoPayload(BrickInfo data, Object object) {
        LocalEffectItem item = data.getExtra();
        view.setPayloadData(item, object);
    }
}

/*
 * Binds list items registered under the key "entranceItem". The EntranceItem carried in the
 * BrickInfo extra is handed to the view, while payload updates and recycling do nothing.
 */
package effect.entrance;

import com.bi.minivideo.main.camera.edit.item.EntranceItemView;
import com.bi.minivideo.main.camera.edit.model.EntranceItem;

import yang.brickfw.AbstractBrickHolder;
import yang.brickfw.BrickHolder;
import yang.brickfw.BrickInfo;

@BrickHolder("entranceItem")
public class EntranceHolder extends AbstractBrickHolder {

    public EntranceItemView view;

    public EntranceHolder(EntranceItemView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void setBrickInfo(BrickInfo data) {
        // The extra is read as an EntranceItem, so data bound under this key must carry one.
        EntranceItem item = data.getExtra();
        view.setData(item);
    }

    @Override
    public void setBrickInfoPayload(BrickInfo data, Object object) {

    }

    @Override
    public void onViewRecycled() {

    }
}

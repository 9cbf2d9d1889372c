/*
 * Holds a GuideItem view for bricks tagged "GAME_GUIDE_ITEM_TYPE" and fills it from each brick's
 * extra data.
 */
package app.game.ui;

import com.bi.minivideo.main.camera.record.game.compoent.GuideItem;
import com.bi.minivideo.main.camera.record.game.data.GuideImage;

import yang.brickfw.AbstractBrickHolder;
import yang.brickfw.BrickHolder;
import yang.brickfw.BrickInfo;

@BrickHolder("GAME_GUIDE_ITEM_TYPE")
public class GuideBrickHolder extends AbstractBrickHolder {

    public GuideItem item;

    public GuideBrickHolder(GuideItem itemView) {
        super(itemView);
        this.item = itemView;
    }

    @Override
    public void setBrickInfo(BrickInfo brickInfo) {
        // The extra must be a GuideImage, as GuideDialogFragment.bindGuideImages supplies, or this
        // cast throws.
        GuideImage data = (GuideImage) brickInfo.getExtra();
        item.setData(data);
    }

    @Override
    public void setBrickInfoPayload(BrickInfo brickInfo, Object payload) {

    }

    @Override
    public void onViewRecycled() {
    }
}

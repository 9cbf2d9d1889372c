/*
 * Holds a GameTypeItem view for bricks tagged "GAME_TYPE_ITEM_TYPE" and fills it from each brick's
 * extra data.
 */
package app.game.ui;

import com.bi.minivideo.main.camera.record.game.compoent.GameTypeItem;
import com.bi.minivideo.main.camera.record.game.data.GameItem;

import yang.brickfw.AbstractBrickHolder;
import yang.brickfw.BrickHolder;
import yang.brickfw.BrickInfo;

@BrickHolder("GAME_TYPE_ITEM_TYPE")
public class GameTypeBrickHolder extends AbstractBrickHolder {

    public GameTypeItem item;

    public GameTypeBrickHolder(GameTypeItem itemView) {
        super(itemView);
        this.item = itemView;
    }

    @Override
    public void setBrickInfo(BrickInfo brickInfo) {
        // The brick's extra must be a GameItem, or this cast throws. GameTypeItem.setData then
        // renders it, once for each bind.
        GameItem data = (GameItem) brickInfo.getExtra();
        item.setData(data);
    }

    @Override
    public void setBrickInfoPayload(BrickInfo brickInfo, Object payload) {

    }

    @Override
    public void onViewRecycled() {
    }

}

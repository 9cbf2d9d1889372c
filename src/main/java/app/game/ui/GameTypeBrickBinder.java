/*
 * Wires click, long-click and custom-event handling for game-type bricks in a brick-based
 * RecyclerView framework. Each bind method casts the component to GameTypeComponent. Click and
 * long-click listeners delegate to the final handle methods. Event binding installs an
 * IBrickEventHandler on the GameTypeItem view, and that handler forwards selection events to the
 * component's onItemSelected.
 */
package app.game.ui;

import android.view.View;

import com.bi.minivideo.main.camera.record.game.compoent.GameTypeComponent;
import com.bi.minivideo.main.camera.record.game.compoent.GameTypeItem;

import yang.brickfw.AbstractBrickEventBinder;
import yang.brickfw.BrickInfo;
import yang.brickfw.IBrickEventHandler;

public class GameTypeBrickBinder extends AbstractBrickEventBinder {

    @Override
    public void bindBrickOnItemClick(Object component, View itemView, final BrickInfo brickInfo) {
        final GameTypeComponent c = (GameTypeComponent) component;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleItemClick(c, brickInfo, itemView);
            }
        });
    }

    @Override
    public void bindBrickOnItemLongClick(Object component, View itemView, final BrickInfo brickInfo) {
        final GameTypeComponent c = (GameTypeComponent) component;
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The returned boolean tells Android whether the long press was consumed.
                // handleItemLongClick returns false, so the press is reported as not consumed.
                return handleItemLongClick(c, brickInfo, itemView);
            }
        });
    }

    @Override
    public void bindBrickOnEvent(Object component, View itemView, final BrickInfo brickInfo) {
        final GameTypeComponent c = (GameTypeComponent) component;
        bindItemHandler(c, brickInfo, itemView);
    }

    public final void handleItemClick(GameTypeComponent c, BrickInfo brickInfo, View v) {
    }

    public final boolean handleItemLongClick(GameTypeComponent c, BrickInfo brickInfo, View v) {
        return false;
    }

    public final void bindItemHandler(final GameTypeComponent c, final BrickInfo brickInfo, View v) {
        // Only bricks tagged "GAME_TYPE_ITEM_TYPE" get a handler. This is the tag
        // GameTypeBrickHolder registers, and GameTypeBrickBuilder backs it with a GameTypeItem,
        // which the cast below relies on.
        if (brickInfo.getType().equals("GAME_TYPE_ITEM_TYPE")) {
            GameTypeItem view = (GameTypeItem) v;
            // Assigning the field replaces any earlier handler. A recycled view that is bound
            // again therefore reports to the latest component and brickInfo.
            view.mHandler = new IBrickEventHandler() {
                @Override
                public void handleBrickEvent(int event, Object... params) {
                    // Only event code 100 is forwarded. Its params pass through unchanged, and
                    // every other event code is ignored.
                    if (event == 100) {
                        c.onItemSelected(brickInfo, params);
                    }
                }
            };
        }
    }
}

/*
 * Builds the holder for game-type bricks, wrapping a new GameTypeItem view made from the given
 * context.
 */
package app.game.ui;

import android.content.Context;

import com.bi.minivideo.main.camera.record.game.compoent.GameTypeItem;

import yang.brickfw.AbstractBrickBuilder;

public class GameTypeBrickBuilder extends AbstractBrickBuilder {

    @Override
    public GameTypeBrickHolder create(Context context) {
        return new GameTypeBrickHolder(new GameTypeItem(context));
    }
}

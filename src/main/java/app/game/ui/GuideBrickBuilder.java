/*
 * Builds the holder for guide-image bricks, wrapping a new GuideItem view made from the given
 * context.
 */
package app.game.ui;

import android.content.Context;

import com.bi.minivideo.main.camera.record.game.compoent.GuideItem;

import yang.brickfw.AbstractBrickBuilder;

public class GuideBrickBuilder extends AbstractBrickBuilder {

    @Override
    public GuideBrickHolder create(Context context) {
        return new GuideBrickHolder(new GuideItem(context));
    }
}

/*
 * Creates the magic-item holder by wrapping a new MagicItemView built for the given context.
 */
package effect.entrance;

import android.content.Context;

import com.bi.minivideo.main.camera.edit.item.MagicItemView;

import yang.brickfw.AbstractBrickBuilder;

public class MagicBuilder extends AbstractBrickBuilder {
    @Override
    public MagicHolder create(Context context) {
        return new MagicHolder(new MagicItemView(context));
    }
}

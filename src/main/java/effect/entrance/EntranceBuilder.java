/*
 * Creates the entrance-item holder by wrapping a new EntranceItemView built for the given context.
 */
package effect.entrance;

import android.content.Context;

import com.bi.minivideo.main.camera.edit.item.EntranceItemView;

import yang.brickfw.AbstractBrickBuilder;

public class EntranceBuilder extends AbstractBrickBuilder {
    @Override
    public EntranceHolder create(Context context) {
        return new EntranceHolder(new EntranceItemView(context));
    }
}

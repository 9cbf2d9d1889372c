// Stand-in for the "brick" list framework (yang.brickfw), which no registry serves: makes the holder (with its item view) for one brick type.
package yang.brickfw;

import android.content.Context;

public abstract class AbstractBrickBuilder {
    public abstract AbstractBrickHolder create(Context context);
}

// Stand-in for the "brick" list framework (yang.brickfw), which no registry serves: the view holder of one brick type.
package yang.brickfw;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class AbstractBrickHolder extends RecyclerView.ViewHolder {

    public AbstractBrickHolder(View itemView) {
        super(itemView);
    }

    public abstract void setBrickInfo(BrickInfo data);

    /** A partial update (payload); by default the whole brick is bound again. */
    public void setBrickInfoPayload(BrickInfo data, Object payload) {
        setBrickInfo(data);
    }

    public void onViewRecycled() {
    }
}

/*
 * Connects entrance bricks in a list to the effect edit screen. The brick framework passes the
 * fragment as a plain Object; the click and long-click listeners set here cast it to
 * VideoEffectEditFragment only when the event fires. A click travels from the listener through the
 * static dispatchClick to onEntranceItemClick, which forwards it to the fragment only for bricks
 * of type "entranceItem". Long clicks travel the same way but always return false.
 */
package app.publish;

import android.view.View;

import com.bi.minivideo.main.camera.edit.VideoEffectEditFragment;
import com.bi.minivideo.main.camera.edit.item.EntranceItemView;

import yang.brickfw.AbstractBrickEventBinder;
import yang.brickfw.BrickInfo;

public class EntranceBrickEventBinder extends AbstractBrickEventBinder {
    public static void dispatchClick(EntranceBrickEventBinder theAdapter, VideoEffectEditFragment fragment,
                                     BrickInfo item, View v) {
        theAdapter.onEntranceItemClick(fragment, item, v);
    }

    public static boolean dispatchLongClick(EntranceBrickEventBinder theAdapter, VideoEffectEditFragment fragment,
                                            BrickInfo item, View v) {
        return theAdapter.onEntranceItemLongClick(fragment, item, v);
    }

    @Override
    public void bindBrickOnEvent(Object fragment, View childView, BrickInfo item) {
        // Throws ClassCastException if the framework passes a fragment of any other type.
        VideoEffectEditFragment theFragment = (VideoEffectEditFragment)fragment;

        bindEntranceEvent(theFragment, item, childView);
    }

    @Override
    public void bindBrickOnItemClick(Object fragment, View childView, BrickInfo item) {
        // Reuses the brick and childView captured at bind time; v is the same view the listener is
        // set on.
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchClick(
                        EntranceBrickEventBinder.this,
                        (VideoEffectEditFragment)fragment,
                        item, childView);
            }
        };

        childView.setOnClickListener(l);
    }

    @Override
    public void bindBrickOnItemLongClick(Object fragment, View childView, BrickInfo item) {
        View.OnLongClickListener l = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed.
                return dispatchLongClick(
                        EntranceBrickEventBinder.this,
                        (VideoEffectEditFragment)fragment,
                        item, childView);
            }
        };

        childView.setOnLongClickListener(l);
    }

    public final void bindEntranceEvent(VideoEffectEditFragment fragment, BrickInfo item, View childView) {

    }

    public final void onEntranceItemClick(VideoEffectEditFragment fragment, BrickInfo item, View childView) {
        // Bricks of any other type are ignored, so the view cast below is only reached for
        // entrance items.
        if(!item.getType().equals("entranceItem")) {
            return ;
        }
        // childView must be an EntranceItemView here, or the cast throws.
        fragment.onEntranceItemClick(item, (EntranceItemView)childView);
    }

    public final boolean onEntranceItemLongClick(VideoEffectEditFragment fragment, BrickInfo item, View childView) {
        return false;
    }
}

/*
 * Connects magic-item bricks in a list to the brush effect screen. The brick framework passes the
 * fragment as a plain Object, which is cast to VideoEffectBrushFragment when a view is bound or an
 * event fires. Clicks go through the static dispatchClick to onMagicItemClick, which forwards only
 * bricks of type "magicItem"; long clicks always return false. bindBrickOnEvent also gives each
 * magic item view a handler that turns its numeric events into prepare or touch calls on the
 * fragment.
 */
package app.publish;

import android.view.View;

import com.bi.minivideo.main.camera.edit.VideoEffectBrushFragment;
import com.bi.minivideo.main.camera.edit.item.MagicItemView;

import yang.brickfw.AbstractBrickEventBinder;
import yang.brickfw.BrickInfo;
import yang.brickfw.IBrickEventHandler;

public class MagicBrickEventBinder extends AbstractBrickEventBinder {
    public static void dispatchClick(MagicBrickEventBinder theAdapter, VideoEffectBrushFragment fragment,
                                     BrickInfo item, View v) {
        theAdapter.onMagicItemClick(fragment, item, v);
    }

    public static boolean dispatchLongClick(MagicBrickEventBinder theAdapter, VideoEffectBrushFragment fragment, BrickInfo item, View v) {
        return theAdapter.onMagicItemLongClick(fragment, item, v);
    }

    @Override
    public void bindBrickOnEvent(Object fragment, View childView, BrickInfo item) {
        // Cast at bind time, so a fragment of another type fails immediately with
        // ClassCastException.
        VideoEffectBrushFragment thefragment = (VideoEffectBrushFragment) fragment;
        bindMagicItemHandler(thefragment, item, childView);
    }

    @Override
    public void bindBrickOnItemClick(Object fragment, View childView, BrickInfo item) {
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchClick(MagicBrickEventBinder.this,
                        (VideoEffectBrushFragment) fragment, item, childView);
            }
        };

        childView.setOnClickListener(l);
    }

    @Override
    public void bindBrickOnItemLongClick(Object fragment, View childView, BrickInfo item) {
        View.OnLongClickListener l = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return dispatchLongClick(MagicBrickEventBinder.this,
                        (VideoEffectBrushFragment) fragment, item, childView);
            }
        };

        childView.setOnLongClickListener(l);
    }

    public final void bindMagicItemHandler(VideoEffectBrushFragment fragment, BrickInfo item, View childView) {
        // Only magic items get a handler; any other brick's view is left untouched.
        if (item.getType().equals("magicItem")) {
            MagicItemView itemView = (MagicItemView) childView;
            // The handler captures this brick and fragment, so each bound view reports events for
            // its own item.
            itemView.brickEventHandler = new IBrickEventHandler() {
                @Override
                public void handleBrickEvent(int eventType, Object... objs) {
                    // Event 0 asks the fragment to prepare the effect and event 2 reports a touch;
                    // any other type, such as 1, is ignored, and objs pass through unchanged.
                    if (eventType == 0) {
                        fragment.onPrepareEffect(item, objs);
                    }

                    if (eventType == 2) {
                        fragment.onMagicItemTouch(item, objs);
                    }
                }
            };
        }
    }

    public final void onMagicItemClick(VideoEffectBrushFragment fragment, BrickInfo item, View childView) {
        // Other brick types are dropped before the MagicItemView cast, which would fail on them.
        if (!item.getType().equals("magicItem")) {
            return;
        }
        fragment.onMagicItemClick(item, (MagicItemView) childView);
    }

    public final boolean onMagicItemLongClick(VideoEffectBrushFragment fragment, BrickInfo item, View childView) {
        // Always false, so long presses are never consumed here.
        return false;
    }
}

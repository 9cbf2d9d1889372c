/*
 * Lets one view carry several TouchDelegates. The superclass gets a shared empty Rect as its
 * bounds because onTouchEvent is overridden, and each event is offered to every added delegate in
 * insertion order.
 */
package app.component.core.action;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

// support multiple TouchDelegate
public class TouchDelegateGroup extends TouchDelegate {
    public static final Rect emptyRect = new Rect();
    public final List<TouchDelegate> delegates = new ArrayList<>();

    public TouchDelegateGroup(View delegateView) {
        super(emptyRect, delegateView);
    }

    /**
     * Add a new TouchDelegate to the group
     *
     * @param delegate TouchDelegate
     */
    public void addDelegate(TouchDelegate delegate) {
        delegates.add(delegate);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean res = false;
        float x = event.getX();
        float y = event.getY();
        for (TouchDelegate delegate : delegates) {
            // A delegate may move the event into its own view's coordinates, so the original x and
            // y are restored before each call.
            event.setLocation(x, y);
            // The delegate call sits left of ||, so every delegate still runs after one returns
            // true. The result is true if any of them returned true.
            res = delegate.onTouchEvent(event) || res;
        }
        return res;
    }
}

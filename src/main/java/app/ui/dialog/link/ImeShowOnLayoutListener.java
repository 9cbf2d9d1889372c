/*
 * Listens for layout passes of the edit text's view tree and waits until the edit text has focus
 * before acting.
 */
package app.ui.dialog.link;

import android.app.Activity;
import android.os.Build;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import com.yy.mobile.util.ImeUtil;

// Shows the keyboard once the focused edit text has been laid out, then stops listening.
public class ImeShowOnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public EditText editText;
    public DialogLinkManager manager;

    @Override
    public void onGlobalLayout() {
        // Layout passes that occur before the edit text gains focus are ignored, and the listener
        // stays registered until one arrives with focus.
        if (editText.isFocused()) {
            if (manager.contextRef != null && manager.contextRef.get() != null) {
                // The keyboard is requested only for an activity context. A plain context skips
                // it, but the listener is still removed.
                if (manager.contextRef.get() instanceof Activity) {
                    ImeUtil.showIME((Activity) manager.contextRef.get(), editText);
                }
            }
            // The listener is removed after the first focused pass, so the keyboard is requested
            // at most once. The removal method was renamed in API 16; older devices use the
            // deprecated name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                editText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                //noinspection deprecation
                editText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        }
    }
}

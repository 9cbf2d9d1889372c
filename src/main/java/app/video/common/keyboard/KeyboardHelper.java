package app.video.common.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes in an activity, and how high it is: the part of the
 * window the keyboard covers is the window's height minus the visible frame. A change of more than
 * a sixth of the screen counts as the keyboard. Listening runs between resume() and pause().
 */
public class KeyboardHelper {

    public interface KeyboardHeightListener {
        void onKeyboardHidden(float keyboardHeight);

        void onKeyboardShown(float keyboardHeight);
    }

    private final Activity activity;
    private KeyboardHeightListener listener;
    private boolean shown;
    private float lastHeight;
    private boolean listening;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::checkKeyboard;

    public KeyboardHelper(Activity activity) {
        this.activity = activity;
    }

    public void setKeyboardListener(KeyboardHeightListener listener) {
        this.listener = listener;
    }

    public void resume() {
        View root = rootView();
        if (root != null && !listening) {
            root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            listening = true;
        }
    }

    public void pause() {
        View root = rootView();
        if (root != null && listening) {
            root.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        listening = false;
    }

    public boolean isKeyboardShown() {
        return shown;
    }

    private View rootView() {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        return activity.getWindow().getDecorView();
    }

    private void checkKeyboard() {
        View root = rootView();
        if (root == null) {
            return;
        }
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int screenHeight = root.getRootView().getHeight();
        float keyboardHeight = Math.max(0, screenHeight - visible.bottom);
        boolean nowShown = keyboardHeight > screenHeight / 6f;
        if (nowShown != shown) {
            shown = nowShown;
            if (listener != null) {
                if (nowShown) {
                    lastHeight = keyboardHeight;
                    listener.onKeyboardShown(keyboardHeight);
                } else {
                    listener.onKeyboardHidden(lastHeight);
                }
            }
        }
    }
}

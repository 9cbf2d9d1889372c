package com.ai.fly.launch;

import android.graphics.Rect;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.InputMethodManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's soft keyboard (Robolectric shadows named in robolectric.properties): while the app shows
 * the soft input, the keyboard covers the bottom third of the window's visible frame (HostKeyboard.Frame);
 * showing or hiding it lays the window out again, as a phone's input method does.
 */
@Implements(InputMethodManager.class)
public class HostKeyboard extends ShadowInputMethodManager {

    @Implementation
    @Override
    protected boolean showSoftInput(View view, int flags, ResultReceiver resultReceiver) {
        boolean shown = super.showSoftInput(view, flags, resultReceiver);
        relayout(view.getWindowToken());
        return shown;
    }

    @Implementation
    @Override
    protected boolean hideSoftInputFromWindow(IBinder windowToken, int flags, ResultReceiver resultReceiver) {
        boolean hidden = super.hideSoftInputFromWindow(windowToken, flags, resultReceiver);
        relayout(windowToken);
        return hidden;
    }

    private static void relayout(IBinder windowToken) {
        View window = windowToken == null ? null : WindowManagerGlobal.getInstance().getWindowView(windowToken);
        if (window != null) window.requestLayout();
    }

    /** The visible frame of a window (its root view is a ViewGroup), less the keyboard while it is shown. */
    @Implements(ViewGroup.class)
    public static class Frame extends ShadowViewGroup {

        @Implementation
        @Override
        protected void getWindowVisibleDisplayFrame(Rect outRect) {
            super.getWindowVisibleDisplayFrame(outRect);
            InputMethodManager input = RuntimeEnvironment.getApplication().getSystemService(InputMethodManager.class);
            if (Shadows.shadowOf(input).isSoftInputVisible()) outRect.bottom -= outRect.height() / 3;
        }
    }
}

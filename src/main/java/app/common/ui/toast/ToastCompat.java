package app.common.ui.toast;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;

/**
 * Guards a toast against the BadTokenException that Android 7.1 throws when the window token of
 * the toast is gone by the time it shows: the toast's internal handler swallows that exception.
 */
public final class ToastCompat {
    private ToastCompat() {
    }

    public static void hook(Toast toast) {
        if (toast == null || Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1) {
            return;
        }
        try {
            Field tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);
            Object tn = tnField.get(toast);
            Field handlerField = tn.getClass().getDeclaredField("mHandler");
            handlerField.setAccessible(true);
            Handler handler = (Handler) handlerField.get(tn);
            if (handler != null && !(handler instanceof SafeHandler)) {
                handlerField.set(tn, new SafeHandler(handler));
            }
        } catch (Exception ignored) {
            // Hidden fields differ on this ROM: the toast shows unguarded.
        }
    }

    private static final class SafeHandler extends Handler {
        private final Handler origin;

        SafeHandler(Handler origin) {
            super(origin.getLooper());
            this.origin = origin;
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                origin.handleMessage(msg);
            } catch (WindowManager.BadTokenException ignored) {
                // The window went away before the toast could show.
            }
        }
    }
}

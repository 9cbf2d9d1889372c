package app.ui.dialog.link;

import android.widget.TextView;

// Counts down once a second on the text view; dismisses the dialog when it reaches zero.
public class CountdownDismissRunnable implements Runnable {

    public int countdown;
    public TextView textView;
    public CharSequence text;
    public DialogLinkManager.ExtendedDialogCallback callback;
    public DialogLinkManager manager;

    /**
     * Rescheduling needs this runnable stored as textView's tag. With countdown 3 it shows "(2)",
     * then "(1)", and dismisses on the third run.
     */
    @Override
    public void run() {
        Runnable self = (Runnable) textView.getTag();
        --countdown;
        if (countdown <= 0) {
            manager.dialog.dismiss();
            if (callback != null) callback.onExtra();
        } else {
            textView.setText(text + "(" + countdown + ")");
            textView.postDelayed(self, 1000);
        }
    }
}

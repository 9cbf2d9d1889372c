/*
 * Runnable that hides the presenter's filter layout when run, and does nothing if that layout is
 * null.
 */
package app.camera.filter.presenter;

public class HideIndicatorTask implements Runnable {
    public VideoFilterPresenter presenter;

    @Override
    public void run() {
        if (presenter.layout != null) {
            presenter.layout.setVisible(false);
        }
    }
}

package app.core.video.camera.record.component.manager.game;

import app.component.manager.ComponentState;

/**
 * State of the record screen's game component as other components see it: a status code that
 * is changed first and then announced to observers.
 */
public interface GameComponentHost extends ComponentState {

    /** Stores a new status without telling anyone yet. */
    void updateStatus(int status);

    /** Tells the observers about the status stored last. */
    void notifyChanged();
}

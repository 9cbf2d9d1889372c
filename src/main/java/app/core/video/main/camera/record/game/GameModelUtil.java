package app.core.video.main.camera.record.game;

import app.framework.common.ClickState;
import app.framework.feature.game.record.list.report.GameReporter;

/** What the record screen's game panel resets around its pages when a group is chosen and when it shows or hides. */
public final class GameModelUtil {

    private GameModelUtil() {
    }

    /** The group's tab was chosen: its page reports its visible items again. */
    public static void selectGroup(int typeId) {
        GameReporter.setExposureNeeded(typeId, true);
    }

    /** The panel was shown or hidden: every page reports its items again when next seen. */
    public static void notifyVisibilityChanged() {
        GameReporter.clearExposure();
    }

    /** The panel closed: the source of the last click is forgotten. */
    public static void clearState() {
        ClickState.type = "";
    }
}

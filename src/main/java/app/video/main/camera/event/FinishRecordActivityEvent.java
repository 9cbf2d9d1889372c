package app.video.main.camera.event;

import tv.athena.core.sly.SlyMessage;

/** Asks the record screen to close (for example after the video moved on to the editor). */
public class FinishRecordActivityEvent implements SlyMessage {
}

package app.core.video.main.event;

import tv.athena.core.sly.SlyMessage;

/**
 * Posted when the camera flow is done (the video was published or saved): the screens of the
 * flow still open close themselves.
 */
public final class FinishActivityEvent implements SlyMessage {
}

package app.common.event.lifecycle;

import tv.athena.core.sly.SlyMessage;

/** Message asking every open activity to finish, so that the app exits. */
public class ExitApplicationEvent implements SlyMessage {
}

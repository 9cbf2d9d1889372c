package app.common.event.lifecycle;

/** Message asking every open activity to finish, so that the app exits. */
public class ExitApplicationEvent {
}

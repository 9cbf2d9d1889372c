package app.http.wup;

/**
 * Base of the user id providers handed to {@link WupConverters}.
 */
public abstract class WupRequestBase<T> implements UserIdProvider<T> {
}

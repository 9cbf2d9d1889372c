package app.http.wup;

/**
 * Supplies the caller's user id struct that the WUP converter puts into every request that has a
 * field named {@link #getTIdKey()} still unset.
 */
public interface UserIdProvider<T> {
    T getResult();

    String getTIdKey();
}

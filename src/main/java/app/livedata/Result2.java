package app.livedata;

/**
 * A {@link Result} whose extra payload is a list of values (kept as an Object[] in extra), made by
 * view models that post several numbers with one status. T names what the result is about.
 */
public class Result2<T> extends Result {

    public static final Result2<Object> CANCELLED = new Result2<>(Status.CANCELLED, null);

    public Result2(@Status int status, String value, Object... extras) {
        super(status, value, extras);
    }

    public Result2(@Status int status, float value) {
        super(status, value);
    }

    public Result2(Throwable error, Object... extras) {
        super(error, extras);
    }

    public static Result2<Object> ofProgress(float progress) {
        return new Result2<>(Status.PROGRESS, progress);
    }

    public static <T> Result2<T> ofErrorWithExtra(Throwable e, Object... extras) {
        return new Result2<>(e, extras);
    }

    public static Result2<Object> ofMessageWithExtra(String text, Object... extras) {
        return new Result2<>(Status.MESSAGE, text, extras);
    }
}

/*
 * Holds a result code, a message and a boolean flag. The factories fix the code: 2 for a message
 * or an error, 0 for an empty result and 1 for a flag value.
 */
package app.video.feed;

public class Result2 {

    @ResultState.Flag
    public final int code;

    public final String message;

    public final boolean flag;

    public Result2(int code, String message, Throwable error, boolean flag) {
        this.code = code;
        this.message = message;
        this.flag = flag;
    }

    public static Result2 ofMessage(String message) {
        return new Result2(2, message, null, false);
    }

    public static Result2 ofError(Throwable t) {
        // Code 2 like ofMessage, but with a null message.
        return new Result2(2, null, t, false);
    }

    public static Result2 ofEmpty() {
        return new Result2(0, null, null, false);
    }

    public static Result2 ofFlag(boolean flag) {
        return new Result2(1, null, null, flag);
    }

    public @interface Code {
    }
}

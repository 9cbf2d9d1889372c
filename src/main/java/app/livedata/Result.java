/*
 * Describes a step of an operation as a status code plus a string, a float, an error and an
 * optional extra. Each constructor sets only some of these fields, so the rest keep Java defaults.
 */
package app.livedata;

public class Result {

    /**
     * Annotation type that holds the five status ints, 0 to 4, and marks status parameters.
     */
    public @interface Status {
        int MESSAGE = 0;
        int PROGRESS = 1;
        int ERROR = 2;
        int COMPLETE = 3;
        int CANCELLED = 4;
    }

    /**
     * EMPTY passes null, which resolves to the String constructor. The other shared constants pass
     * int 0, which widens to the float constructor, so their floatValue is 0 and their stringValue
     * is null.
     */
    public static final Result EMPTY = new Result(Status.MESSAGE, null);
    public static final Result PROGRESS = new Result(Status.PROGRESS, 0);
    public static final Result COMPLETE = new Result(Status.COMPLETE, 0);
    public static final Result CANCELLED = new Result(Status.CANCELLED, 0);

    public @Status
    int status;
    public float floatValue;
    public String stringValue;
    public Throwable error;
    public Object extra;


    public Result(@Status int status, String value) {
        this.status = status;
        stringValue = value;
    }

    public Result(@Status int status, String value, Object extra) {
        this.status = status;
        stringValue = value;
        this.extra = extra;
    }

    public Result(@Status int status, float value) {
        this.status = status;
        this.floatValue = value;
    }

    public Result(Throwable error) {
        status = Status.ERROR;
        this.error = error;
    }

    public Result(Throwable error, Object extra) {
        status = Status.ERROR;
        this.error = error;
        this.extra = extra;
    }


    /**
     * Returns a result with ERROR status, the text as stringValue, and error left null.
     */
    public static Result ofString(String text) {
        return new Result(Status.ERROR, text);
    }

    public static Result ofError(Throwable e) {
        return new Result(e);
    }

    public static Result ofErrorWithExtra(Throwable e, Object extra) {
        return new Result(e, extra);
    }

    public static Result ofProgress(float progress) {
        return new Result(Status.PROGRESS, progress);
    }

    public static Result ofMessage(String text) {
        return new Result(Status.MESSAGE, text);
    }

    public static Result ofMessageWithExtra(String text, Object extra) {
        return new Result(Status.MESSAGE, text, extra);
    }



}

package app.base.api.http;

/**
 * A server reply's result code (0 = success) and message.
 */
public interface IHttpResult {

    int getCode();

    String getMsg();
}

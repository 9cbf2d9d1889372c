/*
 * Groups two empty nested interfaces that declare no members.
 */
package webview.callback;

public class JsBridgeTypes {
	public interface JsResultListener {
	}

	public interface JsResult {
	}
}

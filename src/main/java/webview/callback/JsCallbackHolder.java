/*
 * Empty class with no fields, constructors or methods.
 */
package webview.callback;

public class JsCallbackHolder {
}

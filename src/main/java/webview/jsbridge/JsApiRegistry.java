/*
 * Empty interface with no methods, implemented by JsApiModuleManager.
 */
package webview.jsbridge;

public interface JsApiRegistry {
}

/*
 * Connects page JavaScript to native IJsApiModule handlers. The page calls invoke with a module
 * name, method, parameters and callback id. The bridge looks up the module, hands it a callback
 * and the host, and returns the module's string result. Replies reach the page through
 * callWebMethod, which posts a javascript: URL to the main thread. The WebView and host are held
 * weakly, so once they are collected, replies do nothing and modules receive a null host.
 */
package webview.jsbridge;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.obdelia.webview.api.IJsApiModule;
import com.obdelia.webview.bean.ResultData;
import com.yy.mobile.util.json.JsonParser;

import app.web.callback.WebViewHost;

import java.lang.ref.WeakReference;

import app.log.Logger;

public class JsBridge {
	
	public WeakReference<WebView> webViewRef;
	public WeakReference<WebViewHost> handlerRef;
	public JsApiModuleManager moduleManager;
	public Handler mainHandler;

	public JsBridge(WebView webView, WebViewHost handler) {
		this.webViewRef = null;
		this.handlerRef = null;
		this.moduleManager = new JsApiModuleManager();
		// loadUrl must run on the UI thread, while JavascriptInterface methods are called on a
		// background thread.
		this.mainHandler = new Handler(Looper.getMainLooper());
		if (webView!=null) {
			this.webViewRef = new WeakReference<WebView>(webView);
		}
		if (handler!=null) {
			handlerRef = new WeakReference<WebViewHost>(handler);
		}
	}
	
	private void postToWeb(final String callbackId, final String data) {
		callWebMethod(callbackId, data);
	}
	
	public void registerModule(IJsApiModule module) {
		moduleManager.registerModule(module);
	}
	
	public final IJsApiModule.JsApiCallback createCallback(final String callbackId) {
		// A null or empty id yields a null callback, so the module gets no way to reply.
		if (callbackId!=null && callbackId.length()>0) {
			return new IJsApiModule.JsApiCallback() {
				@Override
				public void invokeCallback(String data) {
					postToWeb(callbackId, data);
				}
			};
		}
		return null;
	}
	
	public final void callWebMethod(final String callbackId, final String data) {
		if (webViewRef!=null) {
            final WebView webView = webViewRef.get();
			if (webView!=null) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							// The escaped id goes inside the quoted literal, and data goes in
							// unquoted as the JSON.parse argument. The page-side catch logs script
							// errors to the console.
							String v_url = String.format("javascript:try{window.YYApiCore.invokeWebMethod('%s',JSON.parse(%s))}catch(e){if(console)console.log(e)}", escapeJsString(callbackId), data);
							webView.loadUrl(v_url);
						} catch (Exception e) {
							Logger.error("JavaScriptInterface", "", e);
						}
					}
				});
			}
		}
	}

	private static String escapeJsString(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void release() {
		if (webViewRef!=null) {
            WebView webView = webViewRef.get();
            if (webView!=null) {
                // Removes the interface named AndroidJSInterfaceV2, and only above Honeycomb.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                    webView.removeJavascriptInterface("AndroidJSInterfaceV2");
                }
            }
		}
        if (moduleManager!=null) {
            moduleManager.releaseAll();
        }
    }

    @JavascriptInterface
	public String invoke(String moduleName, String name, String parameters, String callbackId) {
		try {
			IJsApiModule module = moduleManager.getModule(moduleName);
			if (module!=null) {
				WebViewHost handler = null;
				if (handlerRef!=null) {
					handler = handlerRef.get();
				}
				return module.invoke(name, parameters, createCallback(callbackId), handler);
			}
		} catch (Throwable e) {
			Logger.error("JavaScriptInterface", "invoke module = " + moduleName + ", name = " + name + ", parameters = " + parameters + ", error happen e = " + e, Log.getStackTraceString(e));
		}
		// An unknown module or any thrown error returns the JSON of a ResultData built from -1 and
		// two empty strings.
		return JsonParser.toJson(new ResultData(-1, "", ""));
	}
}

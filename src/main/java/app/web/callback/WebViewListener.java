/*
 * A callback interface for WebView page start, page start with favicon, URL loading decisions and
 * page finish events.
 */
package app.web.callback;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface WebViewListener {
    void onPageStarted(WebView webView, String url);

    void onPageStartedWithFavicon(WebView webView, String url, Bitmap favicon);

    boolean shouldOverrideUrlLoading(WebView webView, String url);

    void onPageFinished(WebView view, String url);
}

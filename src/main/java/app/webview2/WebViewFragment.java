/*
 * Hosts a WebView in a fragment, configures it from a bitmask of feature flags passed in the
 * arguments, and routes page events, file choosers, downloads and activity results back into the
 * page. onCreateView inflates the layout and reads the flags; onActivityCreated applies them and
 * installs the JavaScript bridge and both clients; onResume chooses which URL to load. Image
 * results from other activities are encoded through ScheduledTaskExecutor, posted back to the main
 * looper, and handed to the page by loading a javascript: URL that calls
 * window.unifiedResultToWeb. currentUrl and restoredUrl track the page across view recreation and
 * saved state.
 */
package app.webview2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.obdelia.webview.R;
import com.obdelia.webview.api.IJsApiModule;
import com.bi.baseui.dialog.LoadingDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.web.callback.BitFlags;
import app.web.callback.JsApiModuleRegistry;
import app.web.callback.UserAgentHolder;
import app.web.callback.WebListener;
import app.web.callback.WebViewHost;
import app.web.callback.WebViewListener;

import webview.jsbridge.JsBridge;
import webview.imageutil.ImageBase64Encoder;
import webview.imageutil.ScheduledTaskExecutor;
import webview.imageutil.UrlUtils;

import app.util4.FileUtil2;

import app.log.Logger;

import tv.athena.util.NetworkUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fields are public and shared between the lifecycle callbacks and the anonymous clients
 * below. The setup methods only build a client or listener when the field is null, so assigning
 * one beforehand makes them install that instance instead.
 */
public class WebViewFragment extends Fragment implements WebListener {

  /**
   * Captured in onCreate. onCreateView reads "web_view_feature" and onResume reads "load_url" from
   * it, so the fragment must be built through newInstance or given equivalent arguments.
   */
  public Bundle arguments;

  public WebViewClient webViewClient;

  public WebChromeClient chromeClient;

  /**
   * Receives the page title through onPageStarted(view, title) from both onReceivedTitle and
   * onPageFinished, and can veto navigation in shouldOverrideUrlLoading.
   */
  public WebViewListener pageListener;

  /**
   * Passed to JsBridge and called on every progress change without a null check, so it must be set
   * before onActivityCreated installs the chrome client.
   */
  public WebViewHost progressListener;

  public JsBridge jsBridge;

  public WebView webView;

  public View rootView;

  public DownloadListener downloadListener;


  /**
   * Holds the flags copied from the "web_view_feature" argument in onCreateView;
   * applyWebViewFeatures reads them afterwards.
   */
  public final BitFlags features = new BitFlags();
  /**
   * Overwritten from flag 32 in applyWebViewFeatures and read right after that in
   * onActivityCreated to decide whether the loading dialog appears.
   */
  public boolean showLoadingOnResume = true;
  /**
   * Decides whether onReceivedSslError proceeds or cancels; certificate errors are cancelled
   * unless a caller sets this.
   */
  public boolean isAllowSslErrors = false;
  /**
   * Given the picked Uri when request code 2001 returns, or null when the result is not OK or
   * carries no intent.
   */
  public ValueCallback<Uri> fileCallback;
  /**
   * Set by the pre-Lollipop openFileChooser overloads, then answered and cleared when request code
   * 5173 returns.
   */
  public ValueCallback<Uri> fileCallbackLegacy;
  /**
   * Set by onShowFileChooser, then answered and cleared when request code 5174 returns.
   */
  public ValueCallback<Uri[]> fileCallbackLollipop;

  /**
   * The last URL requested or started. Written by loadUrlInWebView, by onPageStarted for non-file
   * URLs and by shouldOverrideUrlLoading for http URLs; onResume and pull-to-refresh reload from
   * it.
   */
  public String currentUrl;

  /**
   * A URL waiting for the next onResume while currentUrl is null. It comes from saved state or
   * from a WebView replaced in onCreateView, and is consumed once.
   */
  public String restoredUrl;

  public View errorLayout;

  public View reloadButton;

  /**
   * The URL is normalised with prepareUrl before storing; flags must be non-null because getFlags
   * is called on them.
   */
  public static WebViewFragment newInstance(String url, BitFlags flags) {
    WebViewFragment fragment = new WebViewFragment();
    Bundle args = new Bundle();
    args.putString("load_url", UrlUtils.UrlCodec.prepareUrl(url));
    args.putInt("web_view_feature", flags.getFlags());
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Needs the WebView that onCreateView creates, and the features that onCreateView copies, so it
   * only runs from onActivityCreated.
   */
  @SuppressLint("SetJavaScriptEnabled")
  public final void applyWebViewFeatures() {
    if (webView == null) {
      Logger.warn("WebViewFragment", "warnning: fail apply webview feature, target webview is null.");
      return;
    }

    // flag 32: show the loading dialog
    showLoadingOnResume = features.hasFlag(32);

    // flag 16: transparent background
    if (features.hasFlag(16)) {
      // Clearing the colour alone can leave an opaque background drawable, so that drawable's
      // alpha is zeroed too.
      webView.setBackgroundColor(0x0);
      if (webView.getBackground() != null) {
        webView.getBackground().setAlpha(0);
      }
    }

    // "YYClient" exposes JsInterface, which lets the page close the host activity. When flag 1 is
    // off, JavaScript is disabled here even though onCreateView enabled it.
    try {
      // flag 1: JavaScript and the "YYClient" interface
      if (features.hasFlag(1)) {
        webView.addJavascriptInterface(new JsInterface(getActivity()), "YYClient");
        webView.getSettings().setJavaScriptEnabled(true);
      } else {
        webView.getSettings().setJavaScriptEnabled(false);
      }
    } catch (Throwable t) {
      Logger.error("WebViewFragment", "", t);
    }

    // flag 2: use the web cache
    if (features.hasFlag(2)) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
      } else {
        webView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
      }
    } else {
      webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    // flag 4: clear form data
    if (features.hasFlag(4)) {
      webView.clearFormData();
    }

    // flag 8: clear history
    if (features.hasFlag(8)) {
      webView.clearHistory();
    }

    webView.getSettings().setBuiltInZoomControls(false);
    webView.getSettings().setUseWideViewPort(true);
    webView.getSettings().setDomStorageEnabled(true);

    // On API 21+ compatibility mode lets an https page load some http subresources instead of
    // blocking all of them.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

    // The suffix is appended after a space. For example, base agent "Mozilla/5.0 (Linux)" with
    // suffix "App/1" becomes "Mozilla/5.0 (Linux) App/1".
    if (!FileUtil2.isEmpty(UserAgentHolder.INSTANCE.getUserAgentSuffix())) {
      String ua = webView.getSettings().getUserAgentString() + " " + UserAgentHolder.INSTANCE.getUserAgentSuffix();
      webView.getSettings().setUserAgentString(ua);
    }
  }

  public final String getCurrentUrl() {
    return currentUrl;
  }

  public WebView getWebView() {
    return webView;
  }

  /**
   * onActivityResult routes request codes 6101 to 6899 here. With a non-cancelled result and data,
   * the codes map to types 6101→1, 6102→2 and 6103→3, and strings are read from the
   * "portrait_clip_key" extra. Encoding goes through ScheduledTaskExecutor. A cancelled result or
   * missing data answers the page at once.
   */
  public final void handlePictureTakerResult(int requestCode, int resultCode, Intent data) {
    if (webView == null) {
      return;
    }

    String[] b64s = null;
    int type = 0;

    if (resultCode != Activity.RESULT_CANCELED && data != null) {
      switch (requestCode) {
        case 6101:
          b64s = data.getStringArrayExtra("portrait_clip_key");
          type = 1;
          break;
        case 6102:
          // Request 6102 carries a single string, so it is wrapped into a one-element array to
          // share the array path.
          b64s = new String[1];
          b64s[0] = data.getStringExtra("portrait_clip_key");
          type = 2;
          break;
        case 6103:
          b64s = data.getStringArrayExtra("portrait_clip_key");
          type = 3;
          break;
        default:
          // Any other code in the routed range yields an empty array, which postPictureResult
          // reports as code 2 with type 0.
          b64s = new String[0];
          type = 0;
          break;
      }

      // Lambdas can only capture effectively final locals, so the switch results are copied here.
      String[] finalB64s = b64s;
      int finalType = type;
      ScheduledTaskExecutor.getInstance().postDelayed(() -> postPictureResult(finalB64s, finalType), 0);
    } else {
      // Example: request 6103 cancelled sends
      // unifiedResultToWeb('3','{"code":2,"message":"","data":[]}').
      type = requestCode == 6101 ? 1 : requestCode == 6102 ? 2 : requestCode == 6103 ? 3 : 0;
      String result = String.format("javascript:try{" +
          "window.unifiedResultToWeb('%s','{\"code\":%s,\"message\":\"%s\",\"data\":%s}');" +
          "}catch(e){if(console)console.log(e)}", type, 2, "", "[]");
      Logger.info("WebViewFragment", "[handlePictureTaker].[cancel]");
      webView.loadUrl(result);
    }
  }

  /**
   * A null or empty array gives code 2 with "[]". Otherwise encodeImagesToJson builds the data and
   * the code is 1. The WebView is only touched from the main looper, so the result is posted
   * through mainHandler.
   */
  private void postPictureResult(String[] b64s, int type) {
    int code;
    String data;
    if (FileUtil2.isEmptyArray(b64s)) {
      code = 2;
      data = "[]";
    } else {
      data = ImageBase64Encoder.encodeImagesToJson(b64s);
      code = 1;
    }
    if (mainHandler != null) {
      int finalCode = code;
      String finalData = data;
      mainHandler.post(() -> sendPictureResultToWeb(type, finalCode, finalData));
    }
  }

  /**
   * The JSON goes into the second argument as a single-quoted string literal. The try/catch keeps
   * a page without unifiedResultToWeb from throwing; only the length of the script is logged.
   */
  private void sendPictureResultToWeb(int type, int resultCode, String base64) {
    if (webView != null) {
      String result = String.format("javascript:try{" +
          "window.unifiedResultToWeb('%s','{\"code\":%s,\"message\":\"%s\",\"data\":%s}');" +
          "}catch(e){if(console)console.log(e)}", type, resultCode, "", base64);
      Logger.info("WebViewFragment", "[handlePictureTaker].type=" + type + ",len=" + result.length());
      webView.loadUrl(result);
    }
  }

  /**
   * Each string goes through encodeThumbnail, and null results are dropped. For example, three
   * inputs with one failing give a two-element array. Returns null when the input is null or
   * empty, or when every element fails.
   */
  public final String buildBase64Json(String[] b64s) {
    if (b64s != null && b64s.length > 0) {
      JSONArray imgs = new JSONArray();

      for (int i = 0; i < b64s.length; i++) {
        JSONObject jo = ImageBase64Encoder.encodeThumbnail(b64s[i]);
        if (jo != null) {
          imgs.put(jo);
        }
      }

      if (imgs.length() > 0) {
        Logger.info("handleThumbnailRetToWeb", "[ReturnBase64ImgToWeb].imgSizes=" + imgs.length());
        return imgs.toString();
      }
    }

    return null;
  }

  /**
   * Maps thumbnail request codes to types: 2010→3 and 2011→2 read a string array, while 3010→4 and
   * 3011→5 wrap a single string. Other codes produce null JSON and type 0, which
   * sendBase64ImageToWeb ignores.
   */
  private void postThumbnailResult(int requestCode, Intent data) {
    int type = 0;
    String json;
    switch (requestCode) {
      case 2010:
        json = buildBase64Json(data.getStringArrayExtra("portrait_clip_key"));
        type = 3;
        break;
      case 2011:
        json = buildBase64Json(data.getStringArrayExtra("portrait_clip_key"));
        type = 2;
        break;
      case 3010:
        json = buildBase64Json(new String[]{data.getStringExtra("portrait_clip_key")});
        type = 4;
        break;
      case 3011:
        json = buildBase64Json(new String[]{data.getStringExtra("portrait_clip_key")});
        type = 5;
        break;
      default:
        json = null;
        break;
    }
    if (mainHandler != null) {
      String finalJson = json;
      int finalType = type;
      mainHandler.post(() -> sendBase64ImageToWeb(finalJson, finalType));
    }
  }

  /**
   * Sends nothing unless the JSON is non-empty, the WebView still exists and the type is non-zero.
   * The JSON text is passed through JSON.parse, so the page receives an object, not a string.
   */
  private void sendBase64ImageToWeb(String base64, int type) {
    if (!FileUtil2.isEmpty(base64) && webView != null && type != 0) {
      String result = String.format("javascript:try{" +
          "window.unifiedResultToWeb('%s',JSON.parse('%s'));" +
          "}catch(e){if(console)console.log(e)}", type, base64);
      Logger.info("WebViewFragment", "[base64ImageToWeb].type=" + type + ",len=" + result.length());
      webView.loadUrl(result);
    }
  }

  /**
   * onActivityResult sends every code outside 6101 to 6899 here. Codes that are not thumbnail
   * codes, such as 5174, therefore pass through and end as a type-0 no-op.
   */
  public final void handleThumbnailResult(int requestCode, int resultCode, Intent data) {
    if (data != null && resultCode == Activity.RESULT_OK) {
      ScheduledTaskExecutor.getInstance().postDelayed(() -> postThumbnailResult(requestCode, data), 0);
    }
  }

  /**
   * isAdded guards against dismissing a dialog that was never shown. dismissAllowingStateLoss
   * avoids the exception a plain dismiss throws after state is saved.
   */
  public void hideLoading() {
    if (loadingDialog != null && loadingDialog.isAdded()) {
      loadingDialog.dismissAllowingStateLoss();
    }
  }

  /**
   * An empty URL only shows a toast. Otherwise the URL is resolved with resolveUrl before loading.
   */
  public void loadUrl(String url) {
    if (webView == null) {
      return;
    }
    if (FileUtil2.isEmpty(url)) {
      Toast.makeText(getActivity(), "URL can not be empty", Toast.LENGTH_LONG).show();
      return;
    }

    loadUrlInWebView(UrlUtils.UrlCodec.resolveUrl(url));
  }

  public final void loadUrlInWebView(String url) {
    if (webView == null) {
      return;
    }
    currentUrl = url;
    // Network images stay blocked until onPageFinished unblocks them, so the page text can render
    // before its images.
    webView.getSettings().setBlockNetworkImage(true);
    // reload when the web view already shows this URL, otherwise load it
    if (!(webView.getUrl() == null || !currentUrl.equals(webView.getUrl()) && !webView.getUrl().equals(currentUrl + "#/"))) {
      webView.reload();
    } else {
      webView.loadUrl(url);
    }
  }

  /**
   * The listener is built once and reattached on every page finish, because pull-to-refresh
   * detaches it. Downloads are handed to whatever activity handles ACTION_VIEW for the URL.
   */
  public void setupDownloadListener() {
    if (webView == null) {
      return;
    }
    if (downloadListener == null) {
      downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
            String mimetype, long contentLength) {
          Logger.info("WebViewFragment", "url=" + url);
          Logger.info("WebViewFragment", "userAgent=" + userAgent);
          Logger.info("WebViewFragment", "contentDisposition=" + contentDisposition);
          Logger.info("WebViewFragment", "mimetype=" + mimetype);
          Logger.info("WebViewFragment", "contentLength=" + contentLength);
          Uri uri = Uri.parse(url);
          Intent intent = new Intent(Intent.ACTION_VIEW, uri);
          if (getActivity() != null) {
            // Checking resolveActivity first avoids ActivityNotFoundException; with no handler the
            // user gets a short toast instead.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
              startActivity(intent);
            } else {
              Logger.info("WebViewFragment", "can not found activity by this intent:" + intent);
              Toast.makeText(getActivity(), "下载失败", Toast.LENGTH_SHORT).show();
            }
          }
        }
      };
    }

    webView.setDownloadListener(downloadListener);
  }

  /**
   * Built lazily in showLoading and reused for every later show.
   */
  public LoadingDialog loadingDialog;

  /**
   * Skipped while the activity is missing, destroyed or finishing, since showing a dialog then
   * would fail.
   */
  public void showLoading() {
    if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
      return;
    }

    if (loadingDialog == null) {
      loadingDialog = new LoadingDialog.Builder()
          .text(getString(R.string.loading))
          .canceledOnTouchOutside(true)
          .build();
    }
    loadingDialog.show(this);
  }


  public SmartRefreshLayout refreshLayout;

  /**
   * Read in onCreateView, so setPullToRefresh only takes effect before the view is created. It is
   * saved under "WEB_VIEW_PULL" and restored in onActivityCreated.
   */
  public boolean pullToRefresh = true;

  public void setPullToRefresh(boolean pullToRefresh) {
    this.pullToRefresh = pullToRefresh;
  }

  public void setProgressListener(WebViewHost progressListener) {
    this.progressListener = progressListener;
  }

  /**
   * Bound to the main looper so that results prepared through ScheduledTaskExecutor reach the
   * WebView on its own thread.
   */
  public Handler mainHandler = new Handler(Looper.getMainLooper());

  /**
   * Registers every module from JsApiModuleRegistry on a new bridge and exposes it as
   * "AndroidJSInterfaceV2", whatever flag 1 says.
   */
  public final void setupJsBridge() {
    if (webView == null) {
      return;
    }

    jsBridge = new JsBridge(webView, progressListener);
    Map<String, IJsApiModule> modules = JsApiModuleRegistry.INSTANCE.getModules();
    if (modules != null && modules.size() > 0) {
      for (Map.Entry<String, IJsApiModule> map : modules.entrySet()) {
        jsBridge.registerModule(map.getValue());
      }
    }
    webView.addJavascriptInterface(jsBridge, "AndroidJSInterfaceV2");
  }

  public void setupChromeClient() {
    if (webView == null) {
      return;
    }
    if (chromeClient == null) {
      chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
          super.onProgressChanged(view, newProgress);
          progressListener.setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
          super.onReceivedTitle(view, title);
          if (pageListener != null) {
            // The title is forwarded through onPageStarted(view, title); onPageFinished calls the
            // same method with the final title.
            pageListener.onPageStarted(view, title);
          }
        }

        @Override
        @TargetApi(21)
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
          if (fileCallbackLollipop != null) {
            fileCallbackLollipop.onReceiveValue(null);
            fileCallbackLollipop = null;
          }

          fileCallbackLollipop = filePathCallback;
          Intent intent = fileChooserParams.createIntent();

          try {
            startActivityForResult(intent, 5174);
          } catch (ActivityNotFoundException e) {
            fileCallbackLollipop = null;
            return false;
          }

          return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
          openFileChooser(uploadMsg, "*/*");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsgs, String acceptType) {
          openFileChooser(uploadMsgs, acceptType, null);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
          fileCallbackLegacy = uploadMsg;
          Intent i = new Intent("android.intent.action.GET_CONTENT");
          i.addCategory("android.intent.category.OPENABLE");
          i.setType("*/*");
          startActivityForResult(Intent.createChooser(i, "File Browser"), 5173);
        }
      };
    }

    webView.setWebChromeClient(chromeClient);
  }

  public void setupWebViewClient() {
    if (webView == null) {
      return;
    }
    if (webViewClient == null) {
      webViewClient = new WebViewClient() {


        @Override
        public void onPageFinished(WebView webView, String url) {
          super.onPageFinished(webView, url);
          if (pageListener != null) {
            pageListener.onPageStarted(webView, webView.getTitle());
            pageListener.onPageFinished(webView, url);
          }
          WebViewFragment.this.webView.getSettings().setBlockNetworkImage(false);
          if (refreshLayout != null) {
            refreshLayout.finishRefresh(true);
          }
          setupDownloadListener();
          hideLoading();
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
          if (pageListener != null) {
            pageListener.onPageStartedWithFavicon(webView, url, bitmap);
          }

          super.onPageStarted(webView, url, bitmap);
          if (url != null && !url.contains("file://")) {
            currentUrl = url;
          }
          // Each new page hides the error layout shown by onReceivedError.
          errorLayout.setVisibility(View.INVISIBLE);
          WebViewFragment.this.webView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
          super.onReceivedError(webView, request, error);
          // The error page only appears when the device has no network; other load errors leave
          // the page visible.
          if (!NetworkUtils.isNetworkAvailable(webView.getContext())) {
            // 显示error页面
            errorLayout.setVisibility(View.VISIBLE);
            WebViewFragment.this.webView.setVisibility(View.INVISIBLE);
          }
        }

        @Override
        public void onReceivedSslError(WebView view,
            SslErrorHandler handler,
            SslError error) {
          Logger.warn("WebViewFragment", "onReceivedSslError error=" + error);
          if (isAllowSslErrors) {
            handler.proceed();
          } else {
            handler.cancel();
          }
        }

        @Override
        public boolean shouldOverrideKeyEvent(final WebView webView, final KeyEvent event) {
          // Returning true keeps WebView from handling the back key itself.
          if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
          }
          return super.shouldOverrideKeyEvent(webView, event);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
          boolean shouldAbort = false;
          if (pageListener != null) {
            shouldAbort = pageListener.shouldOverrideUrlLoading(webView, url);
          }
          if (shouldAbort) {
            return true;
          }
          if (!FileUtil2.isEmpty(url) && url.startsWith("http")) {
            currentUrl = url;
          }
          if (webView != null && !FileUtil2.isEmpty(url) && webView.getHitTestResult() == null && (url.startsWith("http://") || url.startsWith("https://"))) {
            webView.loadUrl(url);
            return true;
          }

          return super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
          // The default implementation forwards to the String overload above, so requests on newer
          // API levels reach the same logic.
          return super.shouldOverrideUrlLoading(view, request);
        }

      };
    }

    webView.setWebViewClient(webViewClient);
  }

  @SuppressLint("CheckResult")
  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    // Saved state restores restoredUrl, which the next onResume loads, and the pull flag. The
    // setup order matters: features first, so that flag 1 can disable JavaScript, then the bridge
    // and both clients.
    super.onActivityCreated(savedInstanceState);
    if (savedInstanceState != null) {
      String savedUrl = savedInstanceState.getString("current_url");
      restoredUrl = UrlUtils.UrlCodec.prepareUrl(savedUrl);
      pullToRefresh = savedInstanceState.getBoolean("WEB_VIEW_PULL", true);
      if (!pullToRefresh) {
        refreshLayout.setEnableRefresh(false);
      }
    }

    applyWebViewFeatures();
    setupJsBridge();
    setupWebViewClient();
    setupChromeClient();

    if (showLoadingOnResume) {
      showLoading();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // 7100 reloads the current page. 7200 calls reshPart in the page, using evaluateJavascript
    // above API 18 with loadUrl as a fallback if it throws.
    if (requestCode == 7100) {
      loadUrl(currentUrl);
      return;
    }
    if (requestCode == 7200) {
      if (webView != null) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
          webView.loadUrl("javascript:reshPart()");
        } else {
          try {
            webView.evaluateJavascript("javascript:reshPart()", null);
          } catch (Exception e) {
            Logger.debug("WebViewFragment", "", e);
            webView.loadUrl("javascript:reshPart()");
          }
        }
      }
      return;
    }

    if (requestCode == 2001) {
      Uri result = intent != null && resultCode == Activity.RESULT_OK ? intent.getData() : null;
      if (fileCallback != null) {
        fileCallback.onReceiveValue(result);
      }
    }

    // Dispatch does not stop at one handler. For example, request 5173 passes through
    // handleThumbnailResult as a no-op and then reaches the file chooser branch below.
    if (requestCode > 6100 && requestCode < 6900) {
      handlePictureTakerResult(requestCode, resultCode, intent);
    } else {
      handleThumbnailResult(requestCode, resultCode, intent);
    }

    if (requestCode == 5173) {
      if (fileCallbackLegacy == null) {
        return;
      }

      Uri result = intent != null && resultCode == Activity.RESULT_OK ? intent.getData() : null;
      fileCallbackLegacy.onReceiveValue(result);
      fileCallbackLegacy = null;
    } else if (requestCode == 5174) {
      if (fileCallbackLollipop == null) {
        return;
      }

      // parseResult returns null for a cancelled result and the picked Uris otherwise.
      fileCallbackLollipop.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
      fileCallbackLollipop = null;
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    arguments = getArguments();
  }

  @Override
  @Nullable
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.layout_fragment_web, container, false);
    // A WebView left from an earlier view is destroyed. Its URL moves into restoredUrl and
    // currentUrl is cleared, so onResume loads the page into the new WebView.
    if (webView != null) {
      restoredUrl = currentUrl;
      currentUrl = null;
      webView.destroy();
    }
    webView = view.findViewById(R.id.webview);
    errorLayout = view.findViewById(R.id.error_layout);
    reloadButton = view.findViewById(R.id.btn_reload);
    reloadButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!NetworkUtils.isNetworkAvailable(v.getContext())) {
          Toast.makeText(v.getContext(), getString(R.string.web_error_reload_toast), Toast.LENGTH_SHORT).show();
        } else {
          webView.reload();
        }
      }
    });
    WebSettings s = webView.getSettings();
    // JavaScript and DOM storage are enabled by default; applyWebViewFeatures can later turn
    // JavaScript off through flag 1.
    s.setJavaScriptEnabled(true);
    s.setDomStorageEnabled(true);
    int webviewFeature = arguments.getInt("web_view_feature");
    // A zero argument leaves the default flags of features in place.
    if (webviewFeature != 0) {
      features.setFlags(webviewFeature);
    }

    refreshLayout = view.findViewById(R.id.smart_refresh_layout);
    if (!pullToRefresh) {
      refreshLayout.setEnableRefresh(false);
      refreshLayout.setEnableHeaderTranslationContent(true);
      // Zero drag rates keep the header from moving at all while refreshing is disabled.
      refreshLayout.setDragRate(0);
      refreshLayout.setHeaderMaxDragRate(0);
    }
    refreshLayout.setOnRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh(RefreshLayout refreshLayout) {
        // With no network, the spinner is stopped after 500 ms without reloading. Otherwise the
        // download listener is detached until onPageFinished restores it, and the current URL is
        // reloaded.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
          new Handler().postDelayed(() -> finishRefresh(), 500);
        } else {
          if (webView != null) {
            webView.setDownloadListener(null);
          }
          loadUrl(getCurrentUrl());
        }
      }

      private void finishRefresh() {
        WebViewFragment.this.refreshLayout.finishRefresh(0);
      }
    });

    rootView = view;
    return rootView;
  }

  @Override
  public void onDestroy() {
    hideLoading();
    if (refreshLayout != null) {
      refreshLayout.setOnRefreshListener(null);
    }
    if (webView != null) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        webView.removeJavascriptInterface("YYClient");
      }
      webView.setDownloadListener(null);
      ViewGroup parent = (ViewGroup) webView.getParent();
      if (parent != null) {
        parent.removeView(webView);
      }

      try {
        jsBridge.release();
        webView.destroy();
      } catch (Throwable t) {
        Logger.warnException("WebViewFragment", "webview destroy error!!!", t);
      }

      webView = null;
    }
    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (rootView != null && rootView.getParent() instanceof ViewGroup) {
      ((ViewGroup) rootView.getParent()).removeView(rootView);
    }
  }

  @Override
  public void onPause() {
    if (webView == null) {
      return;
    }
    super.onPause();
    // Pauses the WebView's own processing on API 11+.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      webView.onPause();
    }
  }

  @Override
  public void onResume() {
    webView.onResume();
    super.onResume();
    String url;
    if (getCurrentUrl() == null) {
      if (!TextUtils.isEmpty(restoredUrl)) {
        url = restoredUrl;
        restoredUrl = null;
      } else {
        url = arguments.getString("load_url");
      }
    } else {
      url = getCurrentUrl();
    }

    if (url.equals(currentUrl)) {
      return;
    }

    loadUrl(url);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saves the WebView's actual URL, not currentUrl, so the restored page is the one last shown.
    outState.putString("current_url", webView.getUrl());
    outState.putBoolean("WEB_VIEW_PULL", pullToRefresh);
  }

  public class JsInterface {

    public Activity activity;

    public JsInterface(Activity activity) {
      this.activity = activity;
    }

    @JavascriptInterface
    public void finishActivity() {
      activity.finish();
    }

  }

  /**
   * Should be set before pages load, because the clients read pageListener on each event.
   */
  public void setPageListener(WebViewListener pageListener) {
    this.pageListener = pageListener;
  }

}

/*
 * Loads a web page named by a CmdDataBundle in a WebView and lets that page return data for the
 * bundle's command, which is decoded, written to a cache file and announced as a
 * LoadCmdDataSuccessEvent before the activity closes. The page talks to the app through the
 * LogoAction JavaScript object, whose invoke method routes to saveCmdData; that method checks the
 * type against the command, decodes and writes on an IO thread and reports on the main thread.
 * File inputs in the page open the system image picker, and the pick result returns through
 * onActivityResult to whichever WebView callback is waiting. The WebView is torn down in
 * onDestroy, or on API 21 in onDetachedFromWindow.
 */
package com.bi.minivideo.main.camera.edit.globalres;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bi.baseui.basecomponent.BaseActivity;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.record.lua.uitemplate.WebCMD;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.http.DiskCache;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.log.MLog;

import androidx.annotation.Nullable;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import app.core.naming.BitmapFileWriter;
import f.s.layout.ScreenUtils;
import app.util.permission.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.nio.charset.Charset;

import tv.athena.core.sly.Sly;

public class CmdDataWebViewActivity extends BaseActivity {

	public static final String TAG = CmdDataWebViewActivity.class.getSimpleName();

	public WebView webView = null;
	public ImageView backView = null;
	public TextView titleView;
	public CmdDataBundle dataBundle;

	private static final int REQUEST_PICK_IMAGE = 10000;

	public ValueCallback<Uri> fileCallback;
	public ValueCallback<Uri[]> fileCallbackArray;

	/**
	 * Passes the bundle as a Serializable under the same extra key onCreate reads, and slides the
	 * new screen in from the right.
	 */
	public static void start(BaseActivity activity, CmdDataBundle cmdDataBundle) {
		ActivityOptionsCompat optionsCompat =
				ActivityOptionsCompat.makeCustomAnimation(activity,
						R.anim.slide_enter_from_right, 0);
		Intent intent = new Intent(activity, CmdDataWebViewActivity.class);
		intent.putExtra("Extra_CMD_DATA", cmdDataBundle);
		ContextCompat.startActivity(activity, intent, optionsCompat.toBundle());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MLog.info(TAG, "onCreate savedInstanceState:" + savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		ScreenUtils.INSTANCE.setup(this);
		ScreenUtils.adjust(this);
		setContentView(R.layout.activity_logo_webview);

		// A missing bundle, empty url or absent command ends the activity before any view is
		// looked up; finish() null-checks webView and titleView for this early exit.
		dataBundle = (CmdDataBundle) getIntent().getSerializableExtra("Extra_CMD_DATA");
		if (dataBundle == null || TextUtils.isEmpty(dataBundle.url)
				|| dataBundle.cmd == null) {
			MLog.warn(TAG, "invalid Arguments");
			finish();
			return;
		}

		webView = findViewById(R.id.wv_logo_edit);
		backView = findViewById(R.id.iv_logo_back);
		titleView = findViewById(R.id.tv_title);
		backView.setOnClickListener(this::onBackClicked);

		WebSettings settings = webView.getSettings();
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// JavaScript must be on for the LogoAction bridge to be callable from the page.
		settings.setJavaScriptEnabled(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setBuiltInZoomControls(false);
		settings.setUseWideViewPort(true);
		settings.setDomStorageEnabled(true);
		// Mixed content mode exists only from API 21, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		webView.setWebChromeClient(new CmdWebChromeClient());

		// The page calls LogoAction.invoke(cmd, arg1, arg2), handled by CmdJsBridge below.
		webView.addJavascriptInterface(new CmdJsBridge(), "LogoAction");
		webView.setBackgroundColor(Color.parseColor("#0d0012"));
		// The default user agent gets " isoda" appended before the first load, so every request
		// from this page carries it.
		String originUa = webView.getSettings().getUserAgentString();
		final String customUa = originUa + " isoda";
		webView.getSettings().setUserAgentString(customUa);
		webView.loadUrl(dataBundle.url);
	}

	private void onBackClicked(View view) {
		onBackPressed();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		MLog.info(TAG, "onSaveInstanceState:" + outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		MLog.info(TAG, "onRestoreInstanceState:" + savedInstanceState);
	}

	@Override
	public void finish() {
		// The page is replaced by about:blank and the title hidden before the activity finishes;
		// the exit slide is set after super.finish().
		if (webView != null) {
			webView.loadUrl("about:blank");
		}
		if (titleView != null) {
			titleView.setVisibility(View.INVISIBLE);
		}
		super.finish();
		overridePendingTransition(0, R.anim.slide_exit_from_left);
		MLog.info(TAG, "finish");
	}

	@Override
	public void onDestroy() {
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP) {
			//API 21 releases the WebView in onDetachedFromWindow instead
			releaseWebView();
		}
		super.onDestroy();
		MLog.info(TAG, "onDestroy");
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Counterpart of the check in onDestroy, so exactly one of the two paths releases the
		// WebView on any API level.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
			releaseWebView();
		}
	}

	/**
	 * Removes the view from its parent before destroying it, turns JavaScript off and clears
	 * history and content; a failure in destroy is only logged. Nulling the field makes later
	 * calls, and the null check in finish, skip the destroyed view.
	 */
	public final void releaseWebView() {
		if (webView != null) {
			ViewParent parent = webView.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(webView);
			}
			webView.stopLoading();
			webView.getSettings().setJavaScriptEnabled(false);
			webView.clearHistory();
			webView.clearView();
			webView.removeAllViews();
			try {
				webView.destroy();
			} catch (Throwable throwable) {
				MLog.error(TAG, throwable);
			}
			webView = null;
		}
	}


	public class CmdJsBridge {

		@JavascriptInterface
		public void invoke(String cmd, final String arg1, final String arg2) {
			MLog.info(TAG, "CMD data web invoke Method: %s", cmd);
			// setBitmapData needs both arguments non-empty but saves only arg1, always as
			// image/png; setWebData passes arg1 as the type and arg2 as the data. Any other
			// command is ignored.
			if ("setBitmapData".equals(cmd)) {
				if (!FP.empty(arg1) && !FP.empty(arg2)) {
					saveCmdData("image/png", arg1);
				}
			} else if ("setWebData".equals(cmd)) {
				saveCmdData(arg1, arg2);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only picks started by launchImagePicker are handled, and only while a page callback is
		// waiting.
		if (requestCode == REQUEST_PICK_IMAGE) {
			if (fileCallback == null && fileCallbackArray == null) {
				return;
			}
			Uri result = data == null || resultCode != RESULT_OK
					? null : data.getData();
			// The array callback takes precedence when both are set; the single-Uri callback gets
			// the picked Uri, or null on cancel or missing data, and is cleared so it is answered
			// once.
			if (fileCallbackArray != null) {
				handleChooserResult(requestCode, resultCode, data);
			} else if (fileCallback != null) {
				fileCallback.onReceiveValue(result);
				fileCallback = null;
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public final void handleChooserResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == REQUEST_PICK_IMAGE && fileCallbackArray != null) {
			Uri[] results = null;
			if (resultCode == RESULT_OK && intent != null) {
				String dataString = intent.getDataString();
				ClipData clipData = intent.getClipData();
				if (clipData != null) {
					results = new Uri[clipData.getItemCount()];
					for (int i = 0; i < clipData.getItemCount(); i++) {
						ClipData.Item item = clipData.getItemAt(i);
						results[i] = item.getUri();
					}
				}

				if (dataString != null) {
					results = new Uri[]{Uri.parse(dataString)};
				}
			}
			fileCallbackArray.onReceiveValue(results);
			fileCallbackArray = null;
		}
	}

	public class CmdWebChromeClient extends WebChromeClient {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			titleView.setText(title);
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			// Returning true tells WebView the app will answer filePathCallback, which happens in
			// onActivityResult.
			fileCallbackArray = filePathCallback;
			launchImagePicker();
			return true;
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			fileCallback = uploadMsg;
			launchImagePicker();
		}

		public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
			fileCallback = uploadMsg;
			launchImagePicker();
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			fileCallback = uploadMsg;
			launchImagePicker();
		}
	}

	/**
	 * Accepts any openable image; the result comes back under REQUEST_PICK_IMAGE.
	 */
	public final void launchImagePicker() {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		startActivityForResult(
				Intent.createChooser(i,
						"Image Chooser"), REQUEST_PICK_IMAGE);
	}

	/**
	 * Decodes by the command's own file type; a null or empty result throws, which sends the
	 * stream to its error handler and the save-failed toast.
	 */
	private byte[] parseData(String origin) throws Exception {
		final byte[] fileData = decodeData(dataBundle.cmd.getFileType(), origin);
		if (fileData == null || fileData.length == 0) {
			throw new IllegalArgumentException("Parse Data Failed!");
		}
		return fileData;
	}

	/**
	 * The name comes from the command, so every save for that command targets the same path under
	 * the bi/cmd_res cache directory.
	 */
	private File writeCacheFile(byte[] data) throws Exception {
		File cacheDir = DiskCache.getCacheDir(BasicConfig.getInstance().getAppContext(),
				"bi/cmd_res");
		File saveFile = new File(cacheDir, dataBundle.cmd.getEffectTypeFileName());
		BitmapFileWriter.writeFile(saveFile, data, false, true);
		return saveFile;
	}

	/**
	 * Runs on the main thread; a missing or empty file shows the save-failed toast and keeps the
	 * page open, otherwise the event is posted and the activity closes.
	 */
	private void onSaveSuccess(File cacheFile) throws Exception {
		if (cacheFile.exists() && cacheFile.length() > 0) {
			MLog.info(TAG, "Save File Success! File: ", cacheFile.getAbsolutePath());
			Sly.Companion.postMessage(new LoadCmdDataSuccessEvent(dataBundle, cacheFile));
			finish();
		} else {
			ToastUtil.showToast(R.string.save_failed, Toast.LENGTH_SHORT);
		}
	}

	@Nullable
	public final byte[] decodeData(@WebCMD.FileType String fileType, String origin) {
		switch (fileType) {
			case "image/png":
				return Base64.decode(origin.substring("data:image/png;base64,".length()), Base64.DEFAULT);
			case "lua_base64/lua":
			case "effect_base64/ofeffect":
				return Base64.decode(origin, Base64.DEFAULT);
			case "text_UTF8/txt":
				return origin.getBytes(Charset.forName("UTF-8"));
			default:
				MLog.error(TAG, "Not Support FileType %s", fileType);
				throw new IllegalArgumentException("Not Support FileType : "
						+ fileType);
		}
	}

	@SuppressLint("CheckResult")
	public final void saveCmdData(String fileType, String data) {
		if (!dataBundle.cmd.getFileType().equalsIgnoreCase(fileType)) { //数据与文件类型不对应
			MLog.error(TAG, "File TYPE NOT EQUAL! except: %s But:%s", dataBundle.cmd.getFileType(), fileType);
			return;
		}
		// Decoding and writing run on an IO thread and the result is handled on the main thread;
		// because the chain is disposed on destroy, no callback runs after that, and any exception
		// in the chain shows the save-failed toast.
		Observable.just(data)
				.map(this::parseData) //解码
				.map(this::writeCacheFile) //写入缓存
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.compose(bindUntilEvent(ActivityEvent.DESTROY)) //和Activity生命周期绑定
				.subscribe(this::onSaveSuccess, throwable -> {
					MLog.error(TAG, "Save File Error! %s", Log.getStackTraceString(throwable));
					ToastUtil.showToast(R.string.save_failed, Toast.LENGTH_SHORT);
				});

	}
}

package com.yy.mobile.http;

import android.content.Context;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.proxy.HttpProxyManager;

import java.io.File;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Function;

/**
 * Process-wide entry point for HTTP requests. Every submit method returns null and queues nothing
 * unless init has run and deInit has not run since, so callers must check the return value.
 */
public class RequestManager {
	/** The m cache. */
	private Cache mCache;
	/** The m common processor. */
	private RequestProcessor mCommonProcessor;
	/** The m init. */
	private boolean mInit = false;

	/**
	 * Read each time a query URL is built, not when it is set, so a new appender applies to later
	 * requests, including get() Singles subscribed after the change.
	 */
	private GlobalRequestParameterAppender mGlobalRequestParameterAppender;

	/** The m factory. */
	private static RequestManager mFactory;

	private RequestManager() {
	}

	public static interface GlobalRequestParameterAppender {
		public RequestParam getGlobalAppendRequestParam();
	}

	/**
	 * De init.
	 */
	public synchronized void deInit() {
		// Only mInit is cleared here. The processor and cache references stay, and the submit
		// methods return null from now on.
		if (mCommonProcessor != null) {
			mCommonProcessor.stop();
		}
		mInit = false;
	}

	/**
	 * Dump.
	 *
	 * @return the string
	 */
	public String dump() {
		// Returns null when not initialized.
		if (mInit && mCommonProcessor != null) {
			return mCommonProcessor.dump();
		}
		return null;
	}

	/**
	 * Gets the url with query string.
	 *
	 * @param url
	 *            the url
	 * @param requestParams
	 *            the request param
	 * @return the url with query string
	 */
	@SuppressWarnings("unchecked")
	public static String getUrlWithQueryString(String url, RequestParam... requestParams) {
		// Applies each param in order through the single-param overload. A null array, an empty
		// array or null entries leave url unchanged. Example: "/p" with "a=1" then "b=2" gives
		// "/p?a=1&b=2".
		if (requestParams != null && requestParams.length > 0) {
			for (RequestParam requestParam : requestParams) {
				url = getUrlWithQueryString(url, requestParam);
			}
		}
		return url;
	}

	/**
	 * Gets the url with query string.
	 *
	 * @param url
	 *            the url
	 * @param requestParam
	 *            the request param
	 * @return the url with query string
	 */
	public static String getUrlWithQueryString(String url, RequestParam requestParam) {
		if (requestParam != null) {
			String paramString = requestParam.getParamString();
			if (paramString != null && paramString.length() > 0) {
				// The first appended string opens the query with "?". Any later one, or a url that
				// already has a query, is joined with "&". url must be non-null once a param
				// yields a non-empty string.
				if (url.indexOf("?") == -1) {
					url += "?" + paramString;
				} else {
					url += "&" + paramString;
				}
			}
		}
		return url;
	}

	/**
	 * Gets the cache.
	 *
	 * @return the cache
	 */
	public Cache getCache() {
		return mCache;
	}

	/**
	 * Gets the common processor.
	 *
	 * @return the common processor
	 */
	public RequestProcessor getCommonProcessor() {
		return mCommonProcessor;
	}

	/**
	 * Checks if is initialized.
	 *
	 * @return true, if is initialized
	 */
	public boolean isInit() {
		return mInit;
	}

	/**
	 * The array holding one null adds no caller intercepter, so only the proxy-auth one is
	 * registered. mInit is also set by the three-argument init.
	 */
	public synchronized void init(Context context, String cacheName) {
		init(context, cacheName, new RequestIntercepter[]{null});
		mInit = true;
	}

	/**
	 * Instance.
	 *
	 * @return the request manager
	 */
	public static synchronized RequestManager instance() {
		// Created lazily under the class lock, so concurrent first calls share one instance.
		if (mFactory == null) {
			mFactory = new RequestManager();
		}
		return mFactory;
	}

	/**
	 * Initializes the cache and the request processor.
	 *
	 * @param context
	 *            the context
	 * @param cacheName
	 *            the cache name
	 */
	public synchronized void init(Context context, String cacheName, RequestIntercepter... intercepters) {
		// Each call replaces the cache and the processor with new instances.
		File cacheDirectory = DiskCache.getCacheDir(context, cacheName);
		// 5242880 bytes is 5 * 1024 * 1024, a 5 MiB limit.
		mCache = new DiskCache(cacheDirectory, 5242880L, (float) 0.2);
		mCache.initialize();
		if (mInit && mCommonProcessor != null) {
			mCommonProcessor.stop();
		}
		mCommonProcessor = new DefaultRequestProcessor(1, "Http_");
		// Added first on every init, before any caller intercepter.
		mCommonProcessor.addRequestIntercepter(new RequestIntercepter() {
			@Override
			public boolean onIntercept(Request request) {
				HttpProxyManager.getInstance().setHttpHeaderProxyAuth(request);
				return true;
			}
		});
		if (intercepters != null) {
			for (RequestIntercepter intercepter : intercepters) {
				// Null entries are skipped.
				if (intercepter != null) {
					mCommonProcessor.addRequestIntercepter(intercepter);
				}
			}
		}
		// Debug follows BasicConfig and is set before the processor starts.
		mCommonProcessor.setDebug(BasicConfig.getInstance().isDebuggable());
		mCommonProcessor.start();
		mInit = true;
	}

	public <T, R> Single<R> get(final String url, final RequestParam param, final ResponseParser<T, R> parser) {
		return Single.create(new SingleOnSubscribe<T>() {
			@Override
			public void subscribe(final SingleEmitter<T> emitter) throws Exception {
				// Built at subscription time, so the global params are read per subscription and
				// are appended after param.
				String finalUrl = getUrlWithQueryString(url, param, mGlobalRequestParameterAppender == null ? null : mGlobalRequestParameterAppender.getGlobalAppendRequestParam());
				StringQueryRequest<T> queryRequest = new StringQueryRequest<T>(mCache, finalUrl, new ResponseListener<T>() {
					@Override
					public void onResponse(T t) {
						emitter.onSuccess(t);
					}
				}, new ResponseErrorListener() {
					@Override
					public void onErrorResponse(RequestError error) {
						emitter.onError(error);
					}
				});
				// get always uses NORMAL priority.
				queryRequest.setPriority(Request.Priority.NORMAL);
				if (param != null && param.getCacheController() != null) {
					queryRequest.setCacheController(param.getCacheController());
				}
				if (submitRequest(queryRequest) == null) {
					emitter.onError(new IllegalStateException("RequestManager not initialized"));
				}
			}
		}).map(new Function<T, R>() {
			@Override
			public R apply(T o) throws Exception {
				// Runs on the raw response. An exception thrown by parse reaches the subscriber as
				// onError through map.
				return parser.parse(o);
			}
		});
	}

	public <T, R> Single<R> post(final String url, final RequestParam param, final ResponseParser<T, R> parser) {
		return Single.create(new SingleOnSubscribe<T>() {
			@Override
			public void subscribe(final SingleEmitter<T> emitter) throws Exception {
				// Unlike get, this appends no global params and applies no cache controller.
				PostRequest<T> postRequest = new PostRequest<>(url, param, new ResponseListener<T>() {
					@Override
					public void onResponse(T t) {
						emitter.onSuccess(t);
					}
				}, new ResponseErrorListener() {
					@Override
					public void onErrorResponse(RequestError error) {
						emitter.onError(error);
					}
				});
				postRequest.setPriority(Request.Priority.NORMAL);
				if (submitRequest(postRequest) == null) {
					emitter.onError(new IllegalStateException("RequestManager not initialized"));
				}
			}
		}).map(new Function<T, R>() {
			@Override
			public R apply(T o) throws Exception {
				return parser.parse(o);
			}
		});
	}

	/**
	 * Submit cache clean request.
	 *
	 * @param listener
	 *            the listener
	 * @param errorListener
	 *            the error listener
	 * @return the cache clean request
	 */
	public CacheCleanRequest submitCacheCleanRequest(ResponseListener<Object> listener,
			ResponseErrorListener errorListener) {
		// Both listeners are required. If either is null, nothing is queued.
		if (mInit && mCommonProcessor != null && listener != null && errorListener != null) {
			CacheCleanRequest cacheCleanRequest = new CacheCleanRequest(mCache, listener, errorListener);
			mCommonProcessor.add(cacheCleanRequest);
			return cacheCleanRequest;
		}
		return null;
	}

	/**
	 * Submit cache shrink request.
	 *
	 * @param listener
	 *            the listener
	 * @param errorListener
	 *            the error listener
	 * @return the cache shrink request
	 */
	public CacheShrinkRequest submitCacheShrinkRequest(ResponseListener<Object> listener,
			ResponseErrorListener errorListener) {
		if (mInit && mCommonProcessor != null && listener != null && errorListener != null) {
			CacheShrinkRequest cacheShrinkRequest = new CacheShrinkRequest(mCache, listener, errorListener);
			mCommonProcessor.add(cacheShrinkRequest);
			return cacheShrinkRequest;
		}
		return null;
	}

	/**
	 * Submit multipart post request.
	 *
	 * @param url
	 *            the url
	 * @param requestParam
	 *            the request param
	 * @param listener
	 *            the listener
	 * @param errorListener
	 *            the error listener
	 * @return the multipart post request
	 */
	public MultipartPostRequest submitMultipartPostRequest(String url, RequestParam requestParam,
			ResponseListener<String> listener, ResponseErrorListener errorListener) {
		if (mInit && mCommonProcessor != null && url != null && requestParam != null && listener != null
				&& errorListener != null) {
			MultipartPostRequest multipartPostRequest = new MultipartPostRequest<String>(url, requestParam, listener,
					errorListener);
			mCommonProcessor.add(multipartPostRequest);
			return multipartPostRequest;
		}
		return null;
	}

	/**
	 * Submit multipart post request.
	 *
	 * @param url
	 *            the url
	 * @param requestParam
	 *            the request param
	 * @param listener
	 *            the listener
	 * @param errorListener
	 *            the error listener
	 * @param progressListener
	 *            the progress listener
	 * @return the multipart post request
	 */
	public MultipartPostRequest submitMultipartPostRequest(String url, RequestParam requestParam,
			ResponseListener<String> listener, ResponseErrorListener errorListener, ProgressListener progressListener) {
		if (mInit && mCommonProcessor != null && url != null && requestParam != null && listener != null
				&& errorListener != null) {
			MultipartPostRequest multipartPostRequest = new MultipartPostRequest<String>(url, requestParam, listener,
					errorListener, progressListener);
			mCommonProcessor.add(multipartPostRequest);
			return multipartPostRequest;
		}
		return null;
	}

	/**
	 * Submit request.
	 *
	 * @param request
	 *            the request
	 * @return the request
	 */
	public Request submitRequest(Request request) {
		if (mInit && mCommonProcessor != null) {
			mCommonProcessor.add(request);
			return request;
		}
		return null;
	}

	/**
	 * Submit string post json request.
	 *
	 * @param url
	 *            the url
	 * @param requestParam
	 *            the request param
	 * @param listener
	 *            the listener
	 * @param errorListener
	 *            the error listener
	 * @return the string post request
	 */
	public StringPostRequest submitStringPostJsonRequest(String url, String jsonString, RequestParam requestParam,
			ResponseListener<String> listener, ResponseErrorListener errorListener) {
		if (mInit && mCommonProcessor != null && url != null && requestParam != null && listener != null
				&& errorListener != null) {
			StringPostRequest jsonStringPostRequest = new StringPostRequest<String>(url, requestParam, listener,
					errorListener);
			// The content type is fixed to JSON. requestParam must be non-null even though the
			// body comes from jsonString.
			jsonStringPostRequest.setContentType("application/json");
			jsonStringPostRequest.setString(jsonString);
			mCommonProcessor.add(jsonStringPostRequest);
			return jsonStringPostRequest;
		}
		return null;
	}

	/**
	 * Submit string post json request.
	 *
	 * @param url
	 *            the url
	 * @param requestParam
	 *            the request param
	 * @param listener
	 *            the listener
	 * @param errorListener
	 *            the error listener
	 * @return the string post request
	 */
	public StringPostRequest submitStringPostJsonRequest(String url, String jsonString, String contentType,
			RequestParam requestParam, ResponseListener<String> listener, ResponseErrorListener errorListener) {
		if (mInit && mCommonProcessor != null && url != null && requestParam != null && listener != null
				&& errorListener != null) {
			StringPostRequest jsonStringPostRequest = new StringPostRequest<String>(url, requestParam, listener,
					errorListener);
			// contentType is used as given. StringPostRequest lets a Content-Type header replace
			// it when the body is built.
			jsonStringPostRequest.setContentType(contentType);
			jsonStringPostRequest.setString(jsonString);
			mCommonProcessor.add(jsonStringPostRequest);
			return jsonStringPostRequest;
		}
		return null;
	}

	/**
	 * Submit string query request.
	 *
	 * @param url
	 *            the url
	 * @param requestParam
	 *            the request param
	 * @param listener
	 *            the listener
	 * @param errorListener
	 *            the error listener
	 * @return the string query request
	 */
	public StringQueryRequest submitStringQueryRequest(String url, RequestParam requestParam,
			ResponseListener<String> listener, ResponseErrorListener errorListener) {
		// Defaults to NORMAL priority.
		return submitStringQueryRequest(url, requestParam, false, listener, errorListener);
	}

	/**
	 * Submit string query request.
	 *
	 * @param url
	 *            the url
	 * @param requestParam
	 *            the request param
	 * @param listener
	 *            the listener
	 * @param errorListener
	 *            the error listener
	 * @return the string query request
	 */
	public StringQueryRequest submitStringQueryRequest(String url, RequestParam requestParam, boolean isHighPriority,
			ResponseListener<String> listener, ResponseErrorListener errorListener) {
		// Unlike the other submit methods, requestParam may be null here. In that case only the
		// global params are appended.
		if (mInit && mCommonProcessor != null && url != null && listener != null && errorListener != null) {

            url = getUrlWithQueryString(url, requestParam, mGlobalRequestParameterAppender == null ? null : mGlobalRequestParameterAppender
                    .getGlobalAppendRequestParam());
			StringQueryRequest stringQueryRequest = new StringQueryRequest<String>(mCache, url, listener,
					errorListener);
			stringQueryRequest.setPriority(isHighPriority ? Request.Priority.HIGH : Request.Priority.NORMAL);
			// The cache controller comes only from requestParam.
			if (requestParam != null && requestParam.getCacheController() != null) {
				stringQueryRequest.setCacheController(requestParam.getCacheController());
			}
			mCommonProcessor.add(stringQueryRequest);
			return stringQueryRequest;
		}
		return null;
	}

	/**
	 * @param globalRequestParamAppender the globalRequestParamAppender to set
	 */
	public void setGlobalRequestParameterAppender(GlobalRequestParameterAppender globalRequestParamAppender) {
		this.mGlobalRequestParameterAppender = globalRequestParamAppender;
	}

	/**
	 * Submit crash report request.
	 *
	 * @param url
	 *            the url
	 * @param requestParam
	 *            the request param
	 * @param listener
	 *            the listener
	 * @param errorListener
	 *            the error listener
	 * @param keepExistRequest
	 *            the keep exist request
	 * @return the multipart post request
	 */
	public MultipartPostRequest submitCrashReportRequest(String url, RequestParam requestParam,
			ResponseListener<String> listener, ResponseErrorListener errorListener, boolean keepExistRequest) {
		if (mInit && mCommonProcessor != null && url != null && requestParam != null && listener != null
				&& errorListener != null) {
			MultipartPostRequest multipartPostRequest = new MultipartPostRequest<String>(url, requestParam, listener,
					errorListener);
			if (HttpLog.isDebug()) {
				HttpLog.d("submitCrashReportRequest add1");
			}
			// When keepExistRequest is false, the processor's handler is set to null before the
			// report is added.
			if (keepExistRequest) {
				if (HttpLog.isDebug()) {
					HttpLog.d("submitCrashReportRequest add2");
				}
				mCommonProcessor.add(multipartPostRequest);
			} else {
				mCommonProcessor.setHandler(null);
				mCommonProcessor.add(multipartPostRequest);
			}
			return multipartPostRequest;
		}
		return null;
	}
}

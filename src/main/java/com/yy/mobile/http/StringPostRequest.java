package com.yy.mobile.http;

import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The Class StringPostRequest.
 * 
 * @param <T>
 *            a T object.
 */
public class StringPostRequest<T> extends AbstractUploadRequest {
	/**
	 * Used when neither setContentType nor a Content-Type header supplies a type.
	 */
	public static final String DEFAULT_CONTENT_TYPE = "application/octet-stream";
	public static final String DEFAULT_CHARSET = "utf-8";

	/** The json string. */
	public String mJsonString = "";
	
	public String mContentType = DEFAULT_CONTENT_TYPE;
	public String mCharset = DEFAULT_CHARSET;

	/**
	 * Instantiates a new string post request.
	 * 
	 * @param url
	 *            the url
	 * @param requestParam
	 *            the request param
	 * @param listener
	 *            the listener
	 * @param errorListener
	 *            the error listener
	 */
	public StringPostRequest(String url, RequestParam requestParam, ResponseListener<T> listener, ResponseErrorListener errorListener) {
		this(url, requestParam, listener, errorListener, null);
	}

	/**
	 * Instantiates a new string post request.
	 * 
	 * @param url
	 *            the url
	 * @param requestParam
	 *            the request param
	 * @param listener
	 *            the listener
	 * @param errorListener
	 *            the error listener
	 * @param uploadListener
	 *            the upload listener
	 */
	public StringPostRequest(String url, RequestParam requestParam, ResponseListener<T> listener, ResponseErrorListener errorListener, ProgressListener uploadListener) {
		super(url, requestParam, listener, errorListener, uploadListener);
	}

	@Override
	public HttpEntity getPostEntity() {
		// Returns null when the entity can't be built. The encoding error is only logged.
		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(mJsonString, mCharset);
			stringEntity.setContentType(mContentType);
			stringEntity.setContentEncoding(mCharset);
		} catch (UnsupportedCharsetException e) {
			HttpLog.e(e, "StringPostRequest create StringEntity error.");
		}
		return stringEntity;
	}
	
	@Override
	public RequestBody getRequestBody() {
		// A non-empty Content-Type header wins over mContentType and overwrites the field, so the
		// header value persists for later calls.
		if (getHeaders().get("Content-Type") != null
				&& !getHeaders().get("Content-Type").toString().isEmpty()) {
			mContentType = getHeaders().get("Content-Type").toString();
		}
		// The type string is the content type plus the charset. For example, "application/json"
		// and "utf-8" give "application/json;charset=utf-8".
		return RequestBody.create(MediaType.parse( mContentType + ";" + "charset="+mCharset), mJsonString);
	}

	/**
	 * Sets the string.
	 * 
	 * @param string
	 *            the new string
	 */
	public void setString(String string) {
		this.mJsonString = string;
	}
	
	public void setContentType(String contentType) {
		this.mContentType = contentType;
	}
	
	public void setCharset(String charset) {
		this.mCharset = charset;
	}
}

/*
 * Rewrites each outgoing OkHttp request to carry a fixed set of Dw- headers and a trace id. When
 * built with addParams true, it also appends os and version query parameters to GET requests. The
 * user agent and device info strings are fetched on first use and cached in fields, while the
 * version and package name are read when the interceptor is constructed.
 */
package app.net.header;

import android.text.TextUtils;

import app.core.login.LoginState;
import app.http.AppInfo2;

import com.dralavo.commonutil.system.RuntimeContext;
import com.yy.mobile.util.CommonUtils;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;

public class HeaderInterceptor implements Interceptor {

    public String appVersion = RuntimeContext.getAppVersion();

    public String packageName = RuntimeContext.getPackageName();

    /**
     * header信息附带的参数
     */
    public String userAgent;

    public String deviceInfo;

    public boolean addParams = false;

    public HeaderInterceptor(boolean addParams){
        this.addParams = addParams;
    }

    /**
     * Recomputes while the cached value is empty, so an empty result is retried on the next call
     * rather than kept.
     */
    public final String getDeviceInfo() {
        if(TextUtils.isEmpty(deviceInfo))
            deviceInfo = AppInfo2.getDeviceInfo();
        return deviceInfo;
    }

    public final String getUserAgent() {
        if(TextUtils.isEmpty(userAgent))
            userAgent = AppInfo2.getFullInfo();
        return userAgent;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        RequestBody headBody = request.body();
        HttpUrl.Builder headUrl = request.url().newBuilder();
        headUrl.scheme(request.url().scheme());
        headUrl.host(request.url().host());
        // Upper-casing matches any spelling of GET; other methods keep their URL. For example, GET
        // /p?a=1 becomes /p?a=1&os=android&version=appVersion.
        switch (request.method().toUpperCase()) {
            case "GET":
                if(addParams){
                    headUrl.addQueryParameter("os", "android");
                    headUrl.addQueryParameter("version", appVersion);
                }
                break;
        }
        Request.Builder headBuilder = request.newBuilder();
        headBuilder.method(request.method(), headBody);
        headBuilder.url(headUrl.build());
        // Removing first leaves exactly one Dw-Ua header; the others are appended with addHeader.
        headBuilder.removeHeader("Dw-Ua");
        headBuilder.addHeader("Dw-Ua", getUserAgent());
        headBuilder.addHeader("Dw-Uid", String.valueOf(LoginState.getUid()));
        headBuilder.addHeader("Dw-State", AppInfo2.getRequestParams());
        headBuilder.addHeader("Dw-Pkg", packageName);
        headBuilder.addHeader("X-traceid", CommonUtils.getCommonTraceId());
        headBuilder.addHeader("Dw-Hd", getDeviceInfo());
        return chain.proceed(headBuilder.build());
    }

}

/*
 * Provides the app's shared network setup: one OkHttpClient, a Gson-based Retrofit for PHP calls
 * and a WUP-converter Retrofit, both on that client, plus JSON and JCE cache factories. The
 * constructor picks base URLs, loads debug overrides from preferences and builds everything once;
 * the getters then hand out the same instances. Each request passes three interceptors in order:
 * common dw-* headers, the registered PhpInterceptors for non-WUP calls, then HostInterceptor.
 * Debug country, language and device quality overrides replace device values when non-empty, and
 * the Single-returning setters persist them.
 */
package app.core.service;

import android.text.TextUtils;

import com.ai.fly.base.R;
import com.ai.fly.base.report.ReportHelper;
import com.ai.fly.base.repository.CacheType;
import com.ai.fly.base.repository.ServerApiType;
import com.ai.fly.base.service.CommonService;
import com.ai.fly.base.wup.VF.UserId;
import com.ai.fly.login.LoginService;
import com.bi.basesdk.AppService;
import com.yy.mobile.http.HostInterceptor;

import app.filecache.DeviceInfo;

import app.arch.result.CacheFactory;

import app.core.net.BaseServiceProxy;
import app.core.net.JceCacheFactory;
import app.core.net.JsonCacheFactory;
import app.core.net.WupRequest;

import app.basic.util.EnvUtil;
import app.common.util.PrefsUtil;
import app.log.Logger;

import app.sdk.wup.api.core.ApiAction;
import app.sdk.wup.api.core.ServiceName;
import app.http.wup.UserIdProvider;
import app.http.wup.WupConverters;

import io.reactivex.Single;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Invocation;
import retrofit2.RetrofitEx;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import tv.athena.annotation.ServiceRegister;
import tv.athena.core.axis.Axis;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@ServiceRegister(serviceInterface = CommonService.class)
public class CommonServiceImpl extends BaseServiceProxy implements CommonService {

    /**
     * Debug overrides; a null or empty value means the matching getter falls back to DeviceInfo.
     */
    public String debugCountry;
    public String debugLanguage;
    public String debugDeviceQuality;
    /**
     * Held in memory only: unlike the other overrides, it is never read from or written to
     * preferences.
     */
    public String debugDeviceId;
    /**
     * Sent in dw-appname until setAppName changes it; pkgName starts empty and fills dw-pkg.
     */
    public String appName = "bfly";
    public String pkgName = "";

    /**
     * Filled by addPhpHttpClientInterceptor and run in insertion order by applyInterceptors.
     */
    public List<PhpInterceptor> phpInterceptors = new ArrayList<>();

    public OkHttpClient commonOkHttpClient;
    public RetrofitEx phpRetrofit;
    public RetrofitEx wupRetrofit;

    public CacheFactory jsonCacheFactory;
    public CacheFactory protoCacheFactory;

    /**
     * Supplies the logged-in user's id to the WUP converter; buildResult returns null when no
     * LoginService is registered.
     */
    public UserIdProvider userIdProvider = new WupRequest<UserId>() {
        @Override
        public UserId buildResult() {

            LoginService service = Axis.Companion.getService(LoginService.class);

            if (service != null) {

                return service.getUserId();
            }

            return null;
        }
    };

    public CommonServiceImpl () {

        String phpBaseUrl;
        String wupBaseUrl;

        // Test builds point both Retrofits at fixed test hosts; otherwise the hosts depend on the
        // package flavor.
        // The setting "vfly.server.url" (a system property the tests and the start command set to the
        // local stand-in server) points both Retrofits at one server.
        String serverUrl = System.getProperty("vfly.server.url");
        // The property is checked before the test environment, so it also applies in test builds.
        if (serverUrl != null && !serverUrl.isEmpty()) {
            phpBaseUrl = serverUrl;
            wupBaseUrl = serverUrl;
        } else if (EnvUtil.isTestEnv()) {
            phpBaseUrl = "http://test-php.example";
            wupBaseUrl = "http://test-wup.example";
        } else {
            phpBaseUrl = getApiBaseUrl();
            wupBaseUrl = getApiBaseUrlWup();
        }

        // Read once here; later changes come only through the setters below.
        debugCountry = PrefsUtil.getString(R.string.pre_key_debug_country, "");
        debugLanguage = PrefsUtil.getString(R.string.pre_key_debug_language, "");
        debugDeviceQuality = PrefsUtil.getString(R.string.pre_key_debug_device_quality, "");

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // add common headers
        builder.addInterceptor(chain -> {
            return addCommonHeaders(chain);
        });

        // apply interceptors
        builder.addInterceptor(chain -> {
            return applyInterceptors(chain);
        });

        // apply host
        builder.addInterceptor(new HostInterceptor());

        // setup timeout
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);

        // 添加网络配置
        ReportHelper.INSTANCE.applyNetworkConfig(builder);

        // Built once and shared by both Retrofits, so every interceptor and timeout above applies
        // to PHP and WUP calls alike.
        commonOkHttpClient = builder.build();

        // init retrofit
        phpRetrofit = new RetrofitEx.Builder()
                .client(commonOkHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(phpBaseUrl)
                .build();

        // Uses the same client as the PHP Retrofit; only the converter differs, built with the
        // "mvui" name and userIdProvider.
        wupRetrofit = new RetrofitEx.Builder()
                .client(commonOkHttpClient)
                .addConverterFactory(WupConverters.create("mvui", userIdProvider))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(wupBaseUrl)
                .build();

        // Both factories use the context returned by getApplication() at construction time.
        jsonCacheFactory = new JsonCacheFactory(getApplication());
        protoCacheFactory = new JceCacheFactory(getApplication());
    }

    /**
     * Each debug saver updates the in-memory override first, then persists it, and returns true so
     * the Single emits a result.
     */
    private Boolean saveDebugCountry(String country) throws Exception {
        debugCountry = country;
        PrefsUtil.put(R.string.pre_key_debug_country, country);
        return true;
    }

    private Boolean saveDebugLanguage(String lang) throws Exception {
        debugLanguage = lang;
        PrefsUtil.put(R.string.pre_key_debug_language, lang);
        return true;
    }

    private Boolean saveDebugDeviceQuality(String quality) throws Exception {
        debugDeviceQuality = quality;
        PrefsUtil.put(R.string.pre_key_debug_device_quality, quality);
        return true;
    }

    public OkHttpClient getCommonOkHttpClient() {
        return commonOkHttpClient;
    }

    /**
     * Checks flavors in a fixed order and returns on the first match; only the MvBit package gets
     * the second host. With no AppService registered, or no flavor matching, the main host is
     * returned.
     */
    public static String getApiBaseUrl() {

        AppService appService = Axis.Companion.getService(AppService.class);

        if (appService != null) {

            if (appService.isIFlyPkg()) {

                return "https://php.main-app.example";
            }
            else if (appService.isNoizzPkg()) {

                return "https://php.main-app.example";
            }
            else if (appService.isVFlyPkg()) {

                return "https://php.main-app.example";
            }
            else if (appService.isMvBitPkg()) {

                return "https://php.second-app.example";
            }
        }

        return "https://php.main-app.example";
    }

    /**
     * Uses the same flavor order and fallback as getApiBaseUrl, but for the WUP host.
     */
    public static String getApiBaseUrlWup() {

        AppService appService = Axis.Companion.getService(AppService.class);

        if (appService != null) {

            if (appService.isIFlyPkg()) {

                return "https://wup.main-app.example";
            }
            else if (appService.isNoizzPkg()) {

                return "https://wup.main-app.example";
            }
            else if (appService.isVFlyPkg()) {

                return "https://wup.main-app.example";
            }
            else if (appService.isMvBitPkg()) {

                return "https://wup.second-app.example";
            }
        }

        return "https://wup.main-app.example";
    }

    private Response addCommonHeaders (Interceptor.Chain chain) throws IOException {

        // Taken first so the logged time covers the whole call down the chain, failures included.
        long startTime = System.currentTimeMillis();

        try {

            final LoginService loginService = Axis.Companion.getService(LoginService.class);
            // Without a LoginService, the header carries uid "0".
            final long uid = loginService != null ? loginService.getUid() : 0L;

            final Request.Builder builder = chain.request().newBuilder();

            builder.addHeader("dw-version", DeviceInfo.getAppVersion());
            builder.addHeader("dw-version-code", DeviceInfo.getVersionCodeStr());
            builder.addHeader("dw-os", "adr");
            builder.addHeader("dw-sys-country", DeviceInfo.getSysCountry());
            builder.addHeader("dw-language", getLanguage());
            builder.addHeader("dw-uid", String.valueOf(uid));
            builder.addHeader("dw-appname", getAppName());
            builder.addHeader("dw-pkg", getPkgName());
            builder.addHeader("dw-deviceid", getGuid());
            // Country and device model lookups are guarded separately, so a failure in either
            // still sends the request with a placeholder value.
            try {
                builder.addHeader("dw-country", getCountry());
            } catch (Exception e) {
                builder.addHeader("dw-country", "unknown");
            }
            try {
                builder.addHeader("dw-machaine", getDeviceModel());
            } catch (Exception e) {
                builder.addHeader("dw-machaine", "exception");
            }
            builder.addHeader("dw-sys-version", DeviceInfo.getOsSdkInt());
            builder.addHeader("Dw-Ua", DeviceInfo.getUserAgent());

            // Errors thrown by later interceptors or by the network also land in the catch below.
            return chain.proceed(builder.build());

        } catch (Throwable e) {

            final String url = chain.request().url().toString();
            final long time = System.currentTimeMillis() - startTime;
            final Invocation invocation = chain.request().tag(Invocation.class);

            // Retrofit tags its requests with an Invocation; requests built directly on the client
            // have none and are logged under the OKHttp tag.
            if (invocation != null) {

                logCallError(e, invocation, url, time);
            }
            else {

                Logger.forTag("OKHttp").error(e, "url=%s time=%d", url, time);
            }

            // Rethrown after logging, so callers still see the original failure.
            throw e;
        }
    }

    private Response applyInterceptors (Interceptor.Chain chain) throws IOException {

        final Invocation invocation = chain.request().tag(Invocation.class);

        // A request of the shared client that does not come from Retrofit carries no Invocation:
        // it has no WUP annotations either, so it is treated as a PHP call.
        final ServiceName sn = invocation != null ? invocation.method().getAnnotation(ServiceName.class) : null;
        final ApiAction aa = invocation != null ? invocation.method().getAnnotation(ApiAction.class) : null;

        // Only methods carrying both ServiceName and ApiAction count as WUP; everything else, such
        // as a PHP method with neither, goes through the PhpInterceptors.
        if (sn == null || aa == null) {

            if (phpInterceptors != null && phpInterceptors.size() > 0) {

                for (PhpInterceptor interceptor : phpInterceptors) {

                    // Each interceptor gets the chain left by the one before it, and returning
                    // null keeps that chain. For example, if the first returns chain B and the
                    // second returns null, B is used to proceed.
                    Interceptor.Chain newChain = interceptor.intercept(chain);

                    if (newChain != null) {

                        chain = newChain;
                    }
                }
            }
        }

        // Proceeds with whatever request the final chain carries, so a replacement chain decides
        // what is sent.
        return chain.proceed(chain.request());
    }

    /**
     * Picks the log tag with the same annotation test as applyInterceptors: both annotations
     * present means Retrofit-Wup with service and function names, otherwise Retrofit-PHP.
     */
    public final void logCallError(Throwable e, Invocation invocation, String url, long time) {

        final ServiceName sn = invocation.method().getAnnotation(ServiceName.class);
        final ApiAction aa = invocation.method().getAnnotation(ApiAction.class);

        if (sn != null && aa != null) {

            Logger.forTag("Retrofit-Wup").error(e, "serviceName=%s funcName=%s url=%s time=%d", sn.value(), aa.value(), url, time);
        }
        else {

            Logger.forTag("Retrofit-PHP").error(e, "url=%s time=%d", url, time);
        }
    }

    @Override
    public void addPhpHttpClientInterceptor(PhpInterceptor interceptor) {
        // Null is ignored and equal interceptors are added only once, so each one runs once per
        // request.
        if (interceptor != null) {
            if (!phpInterceptors.contains(interceptor)) {
                phpInterceptors.add(interceptor);
            }
        }
    }

    @Override
    public CacheFactory getCacheFactory(CacheType type) {
        // Only JSON maps to the JSON factory; any other value, null included, gets the JCE
        // factory.
        if (CacheType.JSON == type) {
            return jsonCacheFactory;
        }
        return protoCacheFactory;
    }

    @Override
    public String getAppName() {
        return appName;
    }

    @Override
    public String getCountry() {
        // An override that is null or empty falls back to the device country; any other value is
        // returned as set.
        if (TextUtils.isEmpty(debugCountry)) {
            return DeviceInfo.getCountry();
        }
        return debugCountry;
    }

    @Override
    public String getDebugCountry() {
        return debugCountry;
    }

    @Override
    public String getDebugDeviceQuality() {
        return debugDeviceQuality;
    }

    @Override
    public String getDebugLanguage() {
        return debugLanguage;
    }

    @Override
    public String getDeviceModel() {
        // When set, the device-quality override is returned in place of the device model, so it
        // also fills the dw-machaine header.
        if (TextUtils.isEmpty(debugDeviceQuality)) {
            return DeviceInfo.getDeviceModel();
        }
        return debugDeviceQuality;
    }

    @Override
    public String getGuid() {
        // setDebugDeviceId changes this at once for the next request's dw-deviceid header.
        if (TextUtils.isEmpty(debugDeviceId)) {
            return DeviceInfo.getDeviceId();
        }
        return debugDeviceId;
    }

    @Override
    public String getHeaderDwOs() {
        return "adr";
    }

    @Override
    public String getLanguage() {
        if (TextUtils.isEmpty(debugLanguage)) {
            return DeviceInfo.getLanguage();
        }
        return debugLanguage;
    }

    @Override
    public String getPkgName() {
        return pkgName;
    }

    @Override
    public RetrofitEx getRetrofit(ServerApiType type) {
        // Only PHP gets the Gson Retrofit; every other value, null included, gets the WUP one.
        if (ServerApiType.PHP == type) {
            return phpRetrofit;
        }
        return wupRetrofit;
    }

    @Override
    public String getUA() {
        return DeviceInfo.getUserAgent();
    }

    @Override
    public String getVersion() {
        return DeviceInfo.getAppVersion();
    }

    /**
     * getAppName reads this on every request, so a change applies to the next dw-appname header.
     */
    @Override
    public void setAppName(String name) {
        appName = name;
    }

    @Override
    public Single<Boolean> setDebugCountry(String country) {
        // Nothing is saved until the Single is subscribed, because map runs per subscription; each
        // subscription saves again.
        return Single.just(country).map(c -> saveDebugCountry(c));
    }

    @Override
    public void setDebugDeviceId(String id) {
        debugDeviceId = id;
    }

    @Override
    public Single<Boolean> setDebugDeviceQuality(String quality) {
        return Single.just(quality).map(q -> saveDebugDeviceQuality(q));
    }

    @Override
    public Single<Boolean> setDebugLanguage(String lang) {
        return Single.just(lang).map(l -> saveDebugLanguage(l));
    }

    @Override
    public void setPkgName(String pkg) {
        pkgName = pkg;
    }
}

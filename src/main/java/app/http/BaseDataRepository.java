/*
 * Base for Retrofit API holders: each instance builds its API proxy of type getType() against the
 * host from getEnvHost(). It rebuilds the proxy whenever the env registry reports a host change.
 * Requests go through a shared OkHttp client extended with header and common-parameter
 * interceptors and metrics listeners. wrapResultCheck turns non-zero HttpResult codes into stream
 * errors.
 */
package app.http;

import com.bi.baseapi.uriprovider.Env;
import com.bi.basesdk.http.HttpResult;
import com.bi.basesdk.http.exception.ServerException;
import com.yy.mobile.http.OkhttpClientMgr;

import app.core.util.GsonProvider;

import app.env.EnvChangeListener;
import app.env.EnvRegistry;
import app.http.monitor.CompositeEventListener;
import app.http.monitor.ConnectMetricsListener;
import app.http.monitor.OkHttpEventLogger;
import app.http.monitor.OkHttpMetricsListener;
import app.net.header.BaseHeaderParamsInterceptor;
import app.net.header.CommonParamsInterceptor;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class BaseDataRepository<A> implements EnvChangeListener {

  private static final String TAG = "BaseDataRepository";

  public Env env;
  public A api;

  public BaseDataRepository() {
    this(true);
  }

  /**
   * Calls the abstract getEnvHost and getType before subclass constructors run, so their
   * implementations must not rely on subclass fields.
   */
  public BaseDataRepository(boolean registerEnv) {
    if (registerEnv) {
      EnvRegistry.register(this);
    }
    String host = getEnvHost().getBaseUrl();
    createApi(host);
  }

  public abstract Class<A> getType();

  public abstract EnvHost getEnvHost();

  private void checkResult(HttpResult result) throws ServerException {
    if (result.code != 0) {
      // Thrown inside map, this ends the Observable with onError.
      throw new ServerException(result.code);
    }
  }

  @Override
  public void changeEnvHost(Env env) {
    // The env argument is not read; the host is looked up again through getEnvHost.
    String host = getEnvHost().getBaseUrl();
    createApi(host);
  }

  public void createApi(String host) {
    // Replaces api, so callers that kept the previous proxy keep the old host. Retrofit tries
    // converters in registration order, and NullSafeConverterFactory must come before Gson because
    // it delegates to the next factory after itself.
    api = new Retrofit.Builder()
        .baseUrl(host)
        .addConverterFactory(RetrofitMetricsConverter.INSTANCE)
        .addConverterFactory(new NullSafeConverterFactory())
        .addConverterFactory(GsonConverterFactory.create(GsonProvider.gson))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .client(getOkHttpClient())
        .build()
        .create(getType());
  }

  public OkHttpClient getOkHttpClient() {
    return OkhttpClientMgr.getIns().getOkHttpClient(4).newBuilder()
        .addInterceptor(new BaseHeaderParamsInterceptor())
        .addInterceptor(new CommonParamsInterceptor())
        .eventListener(new CompositeEventListener(new OkHttpMetricsListener(), new ConnectMetricsListener(), new OkHttpEventLogger()))
        .build();
  }

  public <T extends HttpResult> Observable<T> wrapResultCheck(Observable<T> origin) {
    return origin.map(new ResultChecker<>());
  }

  public class ResultChecker<T extends HttpResult> implements Function<T, T> {

    @Override
    public T apply(T result) throws Exception {
      checkResult(result);
      return result;
    }
  }
}

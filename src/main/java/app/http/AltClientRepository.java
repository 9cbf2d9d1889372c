/*
 * Repository variant whose API calls use shared client 7 plus a HeaderInterceptor, instead of the
 * base class's interceptors and listeners.
 */
package app.http;

import app.net.header.HeaderInterceptor;

import com.yy.mobile.http.OkhttpClientMgr;

import okhttp3.OkHttpClient;

public abstract class AltClientRepository<T> extends BaseDataRepository<T> {
  @Override
  public OkHttpClient getOkHttpClient() {
    return OkhttpClientMgr.getIns().getOkHttpClient(7).newBuilder().addInterceptor(new HeaderInterceptor(false)).build();
  }
}

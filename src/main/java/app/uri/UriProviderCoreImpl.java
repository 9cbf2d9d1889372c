/*
 * Registered as the URI provider service. On init it logs the environment at error level and
 * passes it to ExpressionUrls.init.
 */
package app.uri;

import android.util.Log;

import com.bi.baseapi.uriprovider.Env;
import com.bi.baseapi.uriprovider.IUriProviderCore;

import app.uri2.ExpressionUrls;

import tv.athena.annotation.ServiceRegister;

@ServiceRegister(serviceInterface = IUriProviderCore.class)
public class UriProviderCoreImpl implements IUriProviderCore {
    @Override
    public void uriProviderInit(Env env) {
        Log.e("UriProviderCoreImp", "uriProviderInit env=" + env);
        ExpressionUrls.init(env);
    }
}

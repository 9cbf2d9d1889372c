package app.env;

import com.bi.baseapi.uriprovider.Env;

/**
 * Told when the server environment (and so the hosts of the app's APIs) changes.
 */
public interface EnvChangeListener {

    void changeEnvHost(Env env);
}

package app.base.api.env;

import com.bi.baseapi.uriprovider.Env;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the registered listeners that the server environment was switched (EnvUriSetting.setUriSetting).
 */
public final class UriEnvNotifier {

    /** Receives the new environment. */
    public interface Listener {
        void onEnvChanged(Env env);
    }

    private static final List<Listener> LISTENERS = new CopyOnWriteArrayList<>();

    private UriEnvNotifier() {
    }

    public static void addListener(Listener listener) {
        if (listener != null && !LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    public static void removeListener(Listener listener) {
        LISTENERS.remove(listener);
    }

    public static void notifyEnvChanged(Env env) {
        for (Listener listener : LISTENERS) {
            listener.onEnvChanged(env);
        }
    }
}

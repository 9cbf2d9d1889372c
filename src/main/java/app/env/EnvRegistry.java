package app.env;

import com.bi.baseapi.uriprovider.Env;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The listeners (API repositories) to tell when the server environment changes. Listeners are
 * held weakly, so a repository that is no longer used drops out by itself.
 */
public final class EnvRegistry {

    private static final List<WeakReference<EnvChangeListener>> listeners = new ArrayList<>();

    private EnvRegistry() {
    }

    public static synchronized void register(EnvChangeListener listener) {
        if (listener != null) {
            listeners.add(new WeakReference<>(listener));
        }
    }

    public static synchronized void unregister(EnvChangeListener listener) {
        Iterator<WeakReference<EnvChangeListener>> it = listeners.iterator();
        while (it.hasNext()) {
            EnvChangeListener l = it.next().get();
            if (l == null || l == listener) {
                it.remove();
            }
        }
    }

    /** Tells every live listener the new environment. */
    public static void notifyEnvChanged(Env env) {
        List<EnvChangeListener> live = new ArrayList<>();
        synchronized (EnvRegistry.class) {
            Iterator<WeakReference<EnvChangeListener>> it = listeners.iterator();
            while (it.hasNext()) {
                EnvChangeListener l = it.next().get();
                if (l == null) {
                    it.remove();
                } else {
                    live.add(l);
                }
            }
        }
        for (EnvChangeListener l : live) {
            l.changeEnvHost(env);
        }
    }
}

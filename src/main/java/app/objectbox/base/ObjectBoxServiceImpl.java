package app.objectbox.base;

import android.content.Context;

import com.ai.fly.login.LoginService;
import com.bi.baseapi.service.objectbox.IObjectBoxService;
import com.bi.minivideo.opt.MyObjectBox;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.log.Logger;
import io.objectbox.Box;
import io.objectbox.BoxStore;
import tv.athena.annotation.ServiceRegister;
import tv.athena.core.axis.Axis;
import tv.athena.util.RuntimeInfo;

/**
 * The app's ObjectBox stores (drafts and their record/edit/export parts): one store per user, in
 * files/objectbox/<name>, named by the signed-in user's uid or "0" before sign-in. Stores are
 * opened on first use and kept open; switchBoxStore moves the app to another user's store and
 * tells the listeners (the accessors), which rebind their boxes.
 */
@ServiceRegister(serviceInterface = IObjectBoxService.class)
public class ObjectBoxServiceImpl implements IObjectBoxService {

    private static final String TAG = "ObjectBoxServiceImpl";
    static final String DEFAULT_STORE = "0";

    private final Map<String, BoxStore> stores = new ConcurrentHashMap<>();
    private final List<OnNewBoxStoreListener> listeners = new CopyOnWriteArrayList<>();
    private volatile String currentName;

    public ObjectBoxServiceImpl() {
        currentName = initialName();
    }

    private static String initialName() {
        try {
            LoginService login = Axis.Companion.getService(LoginService.class);
            if (login != null && login.isLogin() && login.getUid() > 0) {
                return String.valueOf(login.getUid());
            }
        } catch (RuntimeException e) {
            Logger.warn(TAG, "login state not available: " + e);
        }
        return DEFAULT_STORE;
    }

    @Override
    public String getBoxStoreName() {
        return currentName;
    }

    /** The named store, opened (and created) on first use. */
    public synchronized BoxStore getBoxStore(String name) {
        String key = name == null || name.isEmpty() ? DEFAULT_STORE : name;
        BoxStore store = stores.get(key);
        if (store == null || store.isClosed()) {
            Context context = RuntimeInfo.getAppContext();
            File dir = new File(new File(context.getFilesDir(), "objectbox"), key);
            store = MyObjectBox.builder().directory(dir).build();
            stores.put(key, store);
            Logger.info(TAG, "opened box store " + key + " at " + dir);
        }
        return store;
    }

    @Override
    public <T> Box<T> getBox(String boxStoreName, Class<T> entityClass) {
        return getBoxStore(boxStoreName).boxFor(entityClass);
    }

    @Override
    public <T> Box<T> boxFor(Class<T> entityClass) {
        return getBox(currentName, entityClass);
    }

    @Override
    public void addOnNewBoxStoreListener(OnNewBoxStoreListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Makes the named store current (e.g. after sign-in, the user's uid) and tells every listener;
     * nothing happens when it is current already.
     */
    public void switchBoxStore(String name) {
        String key = name == null || name.isEmpty() ? DEFAULT_STORE : name;
        if (key.equals(currentName)) {
            return;
        }
        BoxStore store = getBoxStore(key);
        currentName = key;
        for (OnNewBoxStoreListener listener : listeners) {
            listener.onNewBoxStore(store, key);
        }
    }

    /** Closes every open store (their files stay). */
    public synchronized void closeAll() {
        for (BoxStore store : stores.values()) {
            store.close();
        }
        stores.clear();
    }
}

package app.objectbox.base;

import android.content.Context;

import com.ai.fly.login.LoginService;
import com.bi.baseapi.service.objectbox.IObjectBoxService;
import com.bi.minivideo.opt.MyObjectBox;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.log.MLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.event.LoginEvent;
import app.event.LogoutEvent;
import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.exception.DbException;
import tv.athena.annotation.ServiceRegister;
import tv.athena.core.axis.Axis;

/**
 * The app's ObjectBox stores (drafts, their edit effects, play statistics): one store per
 * signed-in user, named by the user's uid ("0" before sign-in), under the app's files folder
 * ("objectbox/<name>"). A store is opened when a box of it is first asked for; when the user
 * signs in or out, the listeners are handed the new user's store. A store that can't be opened
 * (e.g. no native library for this machine) is reported as a DbException.
 */
@ServiceRegister(serviceInterface = IObjectBoxService.class)
public class ObjectBoxServiceImpl implements IObjectBoxService {
    private static final String TAG = "ObjectBoxServiceImpl";

    private final Map<String, BoxStore> stores = new HashMap<>();
    private final List<OnNewBoxStoreListener> listeners = new CopyOnWriteArrayList<>();
    private String currentName;

    public ObjectBoxServiceImpl() {
        currentName = userStoreName();
        EventBus.getDefault().register(this);
    }

    /** "0" before sign-in, else the signed-in user's uid. */
    static String userStoreName() {
        LoginService login = Axis.Companion.getService(LoginService.class);
        long uid = login != null ? login.getUid() : 0;
        return String.valueOf(Math.max(uid, 0));
    }

    @Override
    public synchronized String getBoxStoreName() {
        return currentName;
    }

    @Override
    public <T> Box<T> getBox(String boxStoreName, Class<T> entityClass) {
        return store(boxStoreName).boxFor(entityClass);
    }

    @Override
    public <T> Box<T> boxFor(Class<T> entityClass) {
        return getBox(getBoxStoreName(), entityClass);
    }

    @Override
    public void addOnNewBoxStoreListener(OnNewBoxStoreListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    private synchronized BoxStore store(String name) {
        BoxStore store = stores.get(name);
        if (store == null || store.isClosed()) {
            Context context = BasicConfig.getInstance().getAppContext();
            File dir = new File(new File(context.getFilesDir(), "objectbox"), name);
            try {
                store = MyObjectBox.builder().directory(dir).build();
            } catch (DbException e) {
                throw e;
            } catch (RuntimeException | LinkageError e) {
                throw new DbException("store " + name + " can't be opened: " + e);
            }
            stores.put(name, store);
        }
        return store;
    }

    @Subscribe
    public void onLogin(LoginEvent event) {
        switchToUser();
    }

    @Subscribe
    public void onLogout(LogoutEvent event) {
        switchToUser();
    }

    /** Hands the listeners the store of the user now signed in, when it is another than before. */
    private void switchToUser() {
        String name = userStoreName();
        synchronized (this) {
            if (name.equals(currentName)) {
                return;
            }
            currentName = name;
        }
        BoxStore store;
        try {
            store = store(name);
        } catch (DbException e) {
            MLog.error(TAG, e);
            return;
        }
        for (OnNewBoxStoreListener listener : listeners) {
            listener.onNewBoxStore(store, name);
        }
    }
}

/*
 * Loads the expression catalogue from memory, then a local cache, then the remote repository, and
 * reshapes it into effect and music-magic groups and items for the caller. load uses the held
 * gameData if present; otherwise loadFromCache parses cached data on the emitting thread and falls
 * back to loadFromRemote when the cache yields null or fails. loadFromRemote is guarded by the
 * loading flag, which success, error or a 5 second timer clears; it caches the result, parses it
 * and notifies the listener on the main thread. parseGameList rebuilds the group lists, per-group
 * maps and flat item lists, and prepareItems then sets each item's download state.
 */
package app.game.model;

import effect.remote.EffectRepository;
import game.download.FetchMaterialZipHelper;
import app.game.model.data.GameDataState;
import app.gson.AppStorage;
import com.bi.minivideo.main.camera.record.game.data.GameBean;
import com.bi.minivideo.main.camera.record.game.data.GameData;
import com.bi.minivideo.main.camera.record.game.data.GameItem;
import com.bi.minivideo.main.camera.record.game.data.GroupExpandJson;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.pref.CommonPref;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import app.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class GameModel {

    /**
     * Last data handed to the listener; while non-null, load answers from memory and never reads
     * the cache.
     */
    public GameData gameData;

    /**
     * Copy-on-write lists, so a reader iterating a list while parseGameList rebuilds it keeps its
     * own snapshot instead of failing.
     */
    public final List<GameItem> effectItems = new CopyOnWriteArrayList<GameItem>();
    public final List<GameDataState> effectGroups = new CopyOnWriteArrayList<GameDataState>();
    /**
     * Keyed by group id (DataBean.id); emptied and refilled by each parseGameList call.
     */
    public Map<Integer, List<GameItem>> effectItemsByGroup = new ConcurrentHashMap<Integer, List<GameItem>>();

    public final List<GameItem> musicItems = new CopyOnWriteArrayList<GameItem>();
    public List<GameDataState> musicGroups = new CopyOnWriteArrayList<GameDataState>();
    /**
     * Each list here starts with a placeholder item of id -999 when its group has at least one
     * supported item.
     */
    public Map<Integer, List<GameItem>> musicItemsByGroup = new ConcurrentHashMap<Integer, List<GameItem>>();

    /**
     * Set by requestGameList so the running remote request can be disposed.
     */
    public Disposable requestSubscription;
    public Disposable cacheSubscription;

    public GameListener listener;

    /**
     * True from the start of loadFromRemote until success, error or the 5 second timer, whichever
     * comes first.
     */
    public boolean loading = false;

    public FetchMaterialZipHelper gameRequester = new FetchMaterialZipHelper();

    public void load() {
        if (loadFromMemory()) {
            return;
        }
        loadFromCache();
    }

    public final void loadFromCache() {
        Logger.info("GameModel", "loadFromCache");
        // Logs the caller five frames up; the catch covers a stack shallower than that index.
        try {
            String str = Thread.currentThread().getStackTrace()[5].getClassName() + "   "
                    + Thread.currentThread().getStackTrace()[5].getMethodName();
            Logger.info("GameModel", "loadFromCache===" + str);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("GameModel", "print getstackTrace fail");
        }
        // doOnNext runs before observeOn, so parsing and item preparation happen on the
        // repository's emitting thread, and only the branch below runs on the main thread.
        cacheSubscription = GameDataRepository.getCachedData().doOnNext(gameData -> {
            onCacheLoaded(gameData);
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<GameData>() {
            @Override
            public void accept(GameData gameData) throws Exception {
                if (gameData == null) {
                    loadFromRemote();
                } else {
                    // When group and item counts match the held data, the held object is kept and
                    // the listener is not called again, although onCacheLoaded has already rebuilt
                    // the item lists from the cached copy.
                    if (GameModel.this.gameData != null && gameData != null && isSameStructure(GameModel.this.gameData, gameData)) {
                        Logger.info("GameModel", "loadFromCache: and same request and reture");
                        return;
                    }
                    GameModel.this.gameData = gameData;
                    MLog.debug("GameModel", "loadFromCache:" + gameData);
                    if (GameModel.this.listener != null) {
                        // Data type 2 marks data that came from the cache.
                        GameModel.this.listener.onDataReady(GameModel.this.gameData, 2);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Any error in the cache chain, including one thrown while parsing in
                // onCacheLoaded, falls through to a remote load.
                loadFromRemote();
            }
        });
    }

    /**
     * Same parse-then-prepare order as the remote path; prepareItems needs the lists that
     * parseGameList has just filled.
     */
    private void onCacheLoaded(GameData gameData) throws Exception {
        parseGameList(gameData);
        prepareItems(effectItems);
        prepareItems(musicItems);
    }

    /**
     * Reports data type 1 and returns true when data is already held, so load skips the cache.
     */
    public final boolean loadFromMemory() {
        if (gameData != null) {
            MLog.debug("GameModel", "loadFromMemory:" + gameData);
            if (listener != null) {
                listener.onDataReady(gameData, 1);
            }
            return true;
        }
        return false;
    }

    public final void loadFromRemote() {
        MLog.info("GameModel", "loadFromRemote");
        // Drops a second call while a request is in flight; its caller gets no callback from this
        // call.
        if (loading) {
            MLog.info("GameModel", "is loading loadFromRemote and return ");
            return;
        }
        loading = true;
        // The timer clears loading after 5 seconds even if the request has not answered, so a
        // later call can start a new request alongside the old one.
        startLoadTimeout();

        requestGameList(new GameRequestCallback() {

            private void notifyError() {
                if (listener != null) {
                    listener.onError(3);
                }
            }

            private void notifyDataReady() {
                if (listener != null) {
                    listener.onDataReady(gameData, 3);
                }
            }

            @Override
            public void onSuccess(GameData gameData) {
                loading = false;
                MLog.info("GameModel", "reqGameList onSuccess");

                // Stores the response before parsing, so the next loadFromCache can return it.
                GameDataRepository.cacheData(gameData);

                parseGameList(gameData);
                prepareItems(effectItems);
                prepareItems(musicItems);
                // As in the cache path, matching counts keep the old object and skip notification,
                // while the item lists already hold the new data.
                if (GameModel.this.gameData != null && gameData != null && isSameStructure(GameModel.this.gameData, gameData)) {
                    Logger.info("GameModel", "loadFromRemote: and same request reture");
                    return;
                }
                GameModel.this.gameData = gameData;
                // onSuccess runs on the io thread because requestGameList has no observeOn, so the
                // listener call is posted to the main thread.
                YYTaskExecutor.postToMainThread(() -> notifyDataReady());
            }

            @Override
            public void onError(String message) {
                loading = false;
                MLog.error("GameModel", "gameData:" + message);
                YYTaskExecutor.postToMainThread(() -> notifyError());
            }
        });
    }


    /**
     * Synchronized on the model, the same monitor that prepareItems and the find methods use, so
     * they never see a half-built state.
     */
    public final synchronized void parseGameList(GameData gameData) {
        Logger.info("GameModel", "ParseGameList: " + Thread.currentThread());
        // A local debug entry is added only when the switch is on, the effect type is not 4 and
        // the debug folder exists and is not empty.
        boolean debugSwitch = CommonPref.instance().getBoolean("conf_key_switch", false);
        String debugFolder = AppStorage.baseDir() + File.separator + "debug";
        File folder = new File(debugFolder);
        boolean showLocalEffect = false;
        int effectType = CommonPref.instance().getInt("conf_key_effect_type", 0);
        if (debugSwitch && effectType != 4 && folder.exists()) {
            File[] files = folder.listFiles();
            // 文件夹里有东西才显示
            if (files.length != 0) {
                showLocalEffect = true;
            }
        }
        // Inserts a synthetic bean with id -100 at the front of the first group. With effectType 1
        // it gets operationType "2" and that type's label plus the local-debug suffix; its
        // negative id later makes prepareItems point it at the debug folder.
        if (showLocalEffect && gameData != null && !FP.empty(gameData.data)) {
            GameBean gameBean = new GameBean();
            gameBean.id = -100;
            if (effectType == 0) {
                gameBean.operationType = "1";
                gameBean.name = "（有声表情）";
            } else if (effectType == 1) {
                gameBean.operationType = "2";
                gameBean.name = "（变声表情）";
            } else if (effectType == 2) {
                gameBean.operationType = "3";
                gameBean.name = "（普通表情）";
            } else if (effectType == 3) {
                gameBean.operationType = "5";
                gameBean.name = "（游戏表情）";
            }
            gameBean.name = gameBean.name + "本地调试";
            gameBean.thumb = "file:///android_asset/of_debug_local_effect.png";
            gameData.data.get(0).emoticons.add(0, gameBean);
        }

        // The maps are cleared before the empty-data check, but the group lists only after it, so
        // empty data leaves the groups from the previous parse in place.
        if (!FP.empty(musicItemsByGroup)) {
            musicItemsByGroup.clear();
        }
        if (!FP.empty(effectItemsByGroup)) {
            effectItemsByGroup.clear();
        }

        if (gameData == null || FP.empty(gameData.data)) {
            effectItems.clear();
            musicItems.clear();
            Logger.info("GameModel", "Parse GameList end: " + effectItems.size() + " " + musicItems.size());
            return;
        }

        List<GameData.DataBean> gameList = gameData.data;
        if (!FP.empty(effectGroups)) {
            effectGroups.clear();
        }
        if (!FP.empty(musicGroups)) {
            musicGroups.clear();
        }
        // First pass: one state per group, sorted into effect or music lists by type; groups of
        // any other type are left out of both.
        for (GameData.DataBean dataBean : gameList) {
            GameDataState gameDataState = new GameDataState();
            // The group id is stored through setProgress and read back with getProgress as the map
            // key when the flat lists are built.
            gameDataState.setProgress(dataBean.id);
            gameDataState.setDataBean(dataBean);
            gameDataState.setExpressionType(dataBean.getExtendObj().type);
            if (dataBean.getExtendObj().type == GroupExpandJson.ExpressionType.EFFECT) {
                effectGroups.add(gameDataState);
            } else if (dataBean.getExtendObj().type == GroupExpandJson.ExpressionType.MUSIC_MAGIC) {
                musicGroups.add(gameDataState);
            }
        }

        for (GameData.DataBean dataBean : gameList) {
            List<GameBean> itemList = dataBean.emoticons;
            List<GameItem> effectList;
            if (FP.empty(itemList)) {
                continue;
            }
            effectList = new ArrayList<>();
            // Items the device does not support are skipped, and position is the index among kept
            // items. For items A, B (unsupported), C, A gets position 0 and C gets 1.
            for (int i = 0; i < itemList.size(); i++) {
                GameItem gameItem = new GameItem();
                gameItem.type = dataBean.getExtendObj().type;
                GameBean item = itemList.get(i);
                if (!GameBean.isDeviceSupport(item.getExpandJsonObj())) {
                    MLog.debug("GameModel", "GameBean=%s isDeviceSupport = false", item);
                    continue;
                }
                gameItem.categoryID = dataBean.id;
                GroupExpandJson expandObject = dataBean.getExtendObj();
                if (expandObject != null) {
                    gameItem.setIsRecommend(1 == expandObject.recommend);
                } else {
                    gameItem.setIsRecommend(false);
                }
                gameItem.setGameBean(item);
                gameItem.id = item.id;
                gameItem.isSelected = false;
                gameItem.itemType = 1;
                gameItem.downloadState = 0;
                gameItem.position = effectList.size();
                effectList.add(gameItem);
            }
            // An effect group is stored even when all its items were skipped, giving an empty
            // list.
            if (dataBean.getExtendObj().type == GroupExpandJson.ExpressionType.EFFECT) {
                effectItemsByGroup.put(dataBean.id, effectList);
            } else if (dataBean.getExtendObj().type == GroupExpandJson.ExpressionType.MUSIC_MAGIC) {
                // A music group with at least one supported item gets a placeholder at index 0 (id
                // -999, download state 2, progress 1), then every position is renumbered: A, C
                // from the example above become 1 and 2.
                if (effectList.size() > 0) {
                    GameItem defaultitem = new GameItem();
                    GameBean bean = new GameBean();
                    bean.name = "";
                    bean.id = -999;
                    defaultitem.setGameBean(bean);
                    defaultitem.id = -999;
                    defaultitem.categoryID = dataBean.id;
                    defaultitem.type = GroupExpandJson.ExpressionType.MUSIC_MAGIC;
                    defaultitem.itemType = 0;
                    defaultitem.downloadState = 2;
                    defaultitem.type = dataBean.getExtendObj().type;
                    defaultitem.progeress = 1;
                    effectList.add(0, defaultitem);
                    for (int i = 0; i < effectList.size(); i++) {
                        effectList.get(i).position = i;
                    }
                }
                musicItemsByGroup.put(dataBean.id, effectList);
            }

        }

        // Flat lists follow group order from the first pass; groups whose emoticons were empty
        // have no map entry and add nothing.
        effectItems.clear();
        for (GameDataState groupState : effectGroups) {
            List<GameItem> list = effectItemsByGroup.get(groupState.getProgress());
            if (list != null && !list.isEmpty()) {
                effectItems.addAll(list);
            }
        }
        musicItems.clear();
        for (GameDataState groupState : musicGroups) {
            List<GameItem> list = musicItemsByGroup.get(groupState.getProgress());
            if (list != null && !list.isEmpty()) {
                musicItems.addAll(list);
            }
        }
        Logger.info("GameModel", "Parse GameList end: " + effectItems.size() + " " + musicItems.size());
    }

    /**
     * Subscribes on the io thread; both callbacks run there, and onError receives only the
     * throwable's message.
     */
    public void requestGameList(GameRequestCallback callback) {
        MLog.info("GameModel", "reqGameList================");
        requestSubscription = EffectRepository.getInstance().fetchGameData().subscribeOn(Schedulers.io()).subscribe(gameData -> {
            MLog.info("GameModel", "gameData:" + "subscribe====");
            if (callback != null) {
                callback.onSuccess(gameData);
            }
        }, e -> {
            e.printStackTrace();
            MLog.error("GameModel", "gameData:" + e);
            if (callback != null) {
                callback.onError(e.getMessage());
            }
        });

    }

    public boolean hasGameData() {
        return gameData != null;
    }

    public interface GameRequestCallback {
        void onSuccess(GameData gameData);

        void onError(String msg);
    }

    public void setListener(GameListener listener) {
        this.listener = listener;
    }

    public interface GameListener {
        /**
         * dataType is 1 for memory, 2 for cache and 3 for remote; onError is only called with 3.
         */
        void onDataReady(GameData gameData, int dataType);

        void onError(int dataType);
    }

    /**
     * Delegates to the download helper, which reports progress to the given listener.
     */
    public void requestItemDownload(GameItem item, FetchMaterialZipHelper.StateListener listener) {
        gameRequester.startGameDownload(item, listener);
    }

    /**
     * Copies the list under the model lock so a concurrent parseGameList cannot swap contents
     * mid-copy, then updates items outside the lock. Negative ids (the -100 debug entry and the
     * -999 placeholders) are marked downloaded with the debug folder as unzip path; all others are
     * refreshed from the repository using their game bean.
     */
    public final void prepareItems(List<GameItem> items) {
        List<GameItem> nCopyOnWriteArrayList = new ArrayList<GameItem>(items.size());
        // snapshot the items under the model lock before iterating
        synchronized (this) {
            nCopyOnWriteArrayList.addAll(items);
        }
        for (GameItem item : nCopyOnWriteArrayList) {
            if (item.id < 0) {
                item.downloadState = 2;
                item.unzipPath = AppStorage.baseDir() + File.separator + "debug";
            } else {
                GameDataRepository.refreshItem(item, item.mGame);
            }
        }
    }

    /**
     * Fires once after 5 seconds on the io scheduler; both the tick and an error only reset
     * loading.
     */
    public final void startLoadTimeout() {
        Observable.timer(5L, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).subscribe(this::onCleanTimer, this::onCleanTimerError);
    }

    private void onCleanTimer(Long aLong) throws Exception {
        loading = false;
        Logger.info("GameModel", "clean data signal");
    }

    private void onCleanTimerError(Throwable throwable) throws Exception {
        loading = false;
    }

    /**
     * Searches effects before music and returns the first match; -999 placeholders share one id
     * across music groups, so findItemByIdAndCategory is needed to tell them apart.
     */
    public synchronized GameItem findItemById(int id) {
        if (!FP.empty(effectItems)) {
            for (GameItem item : effectItems) {
                if (item.id == id) {
                    return item;
                }
            }
        }
        if (!FP.empty(musicItems)) {
            for (GameItem item : musicItems) {
                if (item.id == id) {
                    return item;
                }
            }
        }
        return null;
    }

    public synchronized GameItem findItemByIdAndCategory(int id, int categoryId) {
        if (!FP.empty(effectItems)) {
            for (GameItem item : effectItems) {
                if (item.id == id && item.categoryID == categoryId) {
                    return item;
                }
            }
        }
        if (!FP.empty(musicItems)) {
            for (GameItem item : musicItems) {
                if (item.id == id && item.categoryID == categoryId) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Compares only the group count and each group's emoticon count, not ids or content. Old
     * groups of sizes [3, 5] and new groups of sizes [3, 5] with different items count as the
     * same.
     */
    public final boolean isSameStructure(GameData oldData, GameData newData) {
        if (oldData.data.size() == newData.data.size()) {
            for (int i = 0; i < oldData.data.size(); i++) {
                if (emoticonCount(oldData.data.get(i)) != emoticonCount(newData.data.get(i))) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null emoticon list counts as zero, the same as an empty one.
     */
    private static int emoticonCount(GameData.DataBean dataBean) {
        return dataBean.emoticons == null ? 0 : dataBean.emoticons.size();
    }

    /**
     * Returns the live list from the map, null when the map has entries but none for groupId, and
     * a new empty list when the map is empty or the type is neither effect nor music.
     */
    public List<GameItem> getItemsForGroup(GroupExpandJson.ExpressionType type, int groupId) {
        if (type == GroupExpandJson.ExpressionType.EFFECT) {
            if (!FP.empty(effectItemsByGroup)) {
                return effectItemsByGroup.get(groupId);
            }
        } else if (type == GroupExpandJson.ExpressionType.MUSIC_MAGIC) {
            if (!FP.empty(musicItemsByGroup)) {
                return musicItemsByGroup.get(groupId);
            }
        }
        return new ArrayList();
    }

    /**
     * Returns the shared live lists, which the next parseGameList clears and refills.
     */
    public List<GameItem> getItems(GroupExpandJson.ExpressionType type) {
        if (type == GroupExpandJson.ExpressionType.EFFECT) {
            return effectItems;
        } else if (type == GroupExpandJson.ExpressionType.MUSIC_MAGIC) {
            return musicItems;
        }
        return new ArrayList();
    }

    /**
     * Other types get a new empty map that is not linked to the model.
     */
    public Map<Integer, List<GameItem>> getItemsMap(GroupExpandJson.ExpressionType type) {
        if (type == GroupExpandJson.ExpressionType.EFFECT) {
            return effectItemsByGroup;
        } else if (type == GroupExpandJson.ExpressionType.MUSIC_MAGIC) {
            return musicItemsByGroup;
        }
        return new ConcurrentHashMap<>();
    }

    /**
     * Group states come back in the order the first pass of parseGameList added them.
     */
    public List<GameDataState> getGroups(GroupExpandJson.ExpressionType type) {
        if (type == GroupExpandJson.ExpressionType.EFFECT) {
            return effectGroups;
        } else if (type == GroupExpandJson.ExpressionType.MUSIC_MAGIC) {
            return musicGroups;
        }
        return new ArrayList();
    }


}

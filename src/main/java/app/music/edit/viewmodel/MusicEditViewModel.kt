/*
 * Holds the state of a music picker: the tab list, each tab's music list as LiveData, per-tab
 * paging cursors and end flags, the current tab and the selected track. Construction puts a "no
 * music" row into the visible list and starts fetching the categories and tab 0's first page from
 * IMusicStoreService, looked up through Axis. changeTab switches tabs and fetches when a tab has
 * no data, while requestEditMusicData stores each page and mirrors the current tab's list into
 * currentMusicList. selectMusic places the chosen track at index 1, right after the "no music"
 * row. Every subscription is collected in compositeDisposable and disposed in onCleared.
 */
package app.music.edit.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.record.game.http.EditMusicDataResult
import com.bi.musicstore.music.MusicItem
import com.bi.musicstorewrapper.IMusicStoreService
import com.bi.musicstorewrapper.MusicInfo
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.log.MLog
import app.log.Logger
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import tv.athena.core.axis.Axis

class MusicEditViewModel : ViewModel() {
    companion object {
        private const val TAG = "MusicEditViewModel"
    }

    /**
     * Set only by selectMusic; its null state decides whether selectMusic inserts or replaces.
     */
    private var selectedMusic: MusicInfo? = null
    /**
     * -1 means no tab is current yet; the first load of tab 0 replaces it.
     */
    private var currentTabId = -1

    @SuppressLint("UseSparseArrays")
    private val musicDataMap = hashMapOf<Int, MutableLiveData<List<MusicInfo>>>()
    @SuppressLint("UseSparseArrays")
    private val nextCursorMap = hashMapOf<Int, Long?>()
    private val tabListLiveData = MutableLiveData<List<EditMusicDataResult.MusicTabInfo>>()

    /**
     * A mutable holder handed out by getCurrentPosition, whose fields callers change; -1 marks an
     * unset field.
     */
    data class CurrentPosition(var tabId: Int = -1, var position: Int = -1)

    /**
     * The list the UI shows, mirrored from musicDataMap for the current tab.
     */
    private var currentMusicList = MutableLiveData<List<MusicInfo>>()
    private var currentPosition = CurrentPosition()

    /**
     * A placeholder row with id -100, kept at index 0 of tab 0's list.
     */
    private val noMusicItem = MusicInfo()
    private val compositeDisposable = CompositeDisposable()

    /**
     * Stores the isEnd flag from each tab's last response; a missing key counts as not ended.
     */
    private val endStateMap = mutableMapOf<Int, Boolean>()


    /**
     * The placeholder list is set first, so it is visible before any network result; tab 0 then
     * asks for its first page with cursor 0.
     */
    init {
        initNoMusicItem()
        requestMusicTabs()
        requestEditMusicData(false,0)
    }


    fun getSelectedMusic(): MusicInfo? {
        return selectedMusic
    }

    /**
     * `?: -1 > 0` parses as `(size ?: -1) > 0`, so a null list counts as empty. Example: tabId 3,
     * position 5 and a stored list of 5 items fail 5 < 5 and return null.
     */
    fun getCurrentMusic(): MusicInfo? {
        if (currentPosition.position == -1) {
            return null
        }
        if (currentPosition.tabId == -1 && currentMusicList.value?.size ?: -1 > 0) {
            return currentMusicList.value?.get(currentPosition.position)
        }
        return if (currentPosition.position < (musicDataMap[currentPosition.tabId]?.value?.size ?: 0)) {
            musicDataMap[currentPosition.tabId]?.value?.get(currentPosition.position)
        } else null
    }

    fun getCurrentPosition(): CurrentPosition {
        return currentPosition
    }


    fun getCurrentMusicList(): List<MusicInfo>? {
        return currentMusicList.value
    }


    fun findMusicItem(itemId: Long, tabId: Int): MusicItem? {
        return null
    }


    fun getCurrentMusicLiveData(): MutableLiveData<List<MusicInfo>> {
        return currentMusicList
    }

    fun getCurrentTabId(): Int {
        return currentTabId
    }

    fun getMusicDataMap(): HashMap<Int, MutableLiveData<List<MusicInfo>>> {
        return musicDataMap
    }

    fun getTabListLiveData(): MutableLiveData<List<EditMusicDataResult.MusicTabInfo>> {
        return tabListLiveData
    }

    fun getNoMusicItem(): MusicInfo {
        return noMusicItem
    }

    /**
     * A null tab gives 0 without touching the map; a missing key is stored as 0, so later calls
     * see the entry.
     */
    fun getCursor(integer: Int?): Long {
        if (integer == null) {
            return 0L
        }
        if (!nextCursorMap.containsKey(integer)) {
            nextCursorMap[integer] = 0L
        }
        return nextCursorMap[integer]!!
    }

    fun getCursorMap(): HashMap<Int, Long?> {
        return nextCursorMap
    }

    /**
     * Returns a new empty list when the tabs have not loaded yet.
     */
    fun getTabList(): List<EditMusicDataResult.MusicTabInfo> {
        return tabListLiveData.value ?: mutableListOf()
    }

    /**
     * Uses setValue, so it must run on the main thread.
     */
    fun initNoMusicItem() {
        noMusicItem.run {
            id = -100
            name = BasicConfig.getInstance().appContext.getString(R.string.edit_music_edit_view_no_music)
            selected = true
        }
        currentMusicList.setValue(mutableListOf(noMusicItem))
    }

    /**
     * True only when the last response for the current tab reported isEnd.
     */
    fun isCurrentTabEnd(): Boolean {
        return endStateMap[currentTabId] == true
    }

    @SuppressLint("CheckResult")
    fun requestEditMusicData(isRefresh: Boolean, tabId: Int) {
        val cursor = getCursor(tabId)
        Axis.getService(IMusicStoreService::class.java)?.fetchMusicList(tabId, cursor)?.doOnSubscribe {
            compositeDisposable.add(it)
        }?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                    // A first load of tab 0 creates its LiveData if missing, sets its cursor and
                    // makes tab 0 current when no tab is current yet, before the list is stored below.
                    if (tabId == 0 && !isRefresh) {
                        if (currentTabId == -1) currentTabId = tabId
                        if (!musicDataMap.containsKey(tabId)) musicDataMap[tabId] = MutableLiveData()
                        nextCursorMap[tabId] = it.nextCursor
                    }
                    // A null dataList leaves list null, which is still posted below.
                    var list: MutableList<MusicInfo>? = it.dataList?.toMutableList()?.map {
                        MusicInfo.createFrom(it, 0)
                    }?.toMutableList()
                    // A refresh puts the already stored items ahead of the new page, so stored [a,
                    // b] plus page [c] becomes [a, b, c]; the tab must already hold a non-null
                    // value.
                    if (isRefresh && list != null) {
                        list.addAll(0, musicDataMap[tabId]!!.value!!)
                    }
                    // Only the first load of tab 0 gets the placeholder at index 0, which
                    // selectMusic relies on when it uses index 1.
                    if (tabId == 0 && !isRefresh && list != null) {
                        list.add(0, noMusicItem)
                    }

                    musicDataMap[tabId]!!.postValue(list)
                    // Overwrites the cursor with the response's nextCursor, or 0 when it is
                    // absent.
                    nextCursorMap[tabId] = it?.nextCursor ?: 0L
                    // A late response for a tab the user has left updates only that tab's stored
                    // list, not the visible one.
                    if (tabId == currentTabId) currentMusicList.postValue(list)
                    endStateMap[tabId] = it.isEnd
                    MLog.info(TAG, "requestEditMusicData mCurrentMusicList %s", list)
                }, {
                    // On failure, re-posts the current tab's stored list so observers refresh; the
                    // failed tab's cursor and end flag stay unchanged.
                    currentMusicList.postValue(musicDataMap[currentTabId]?.value)
                    Logger.error(TAG, "requestMusicList", it)
                })
    }

    @SuppressLint("CheckResult")
    fun requestMusicTabs() {
        Axis.getService(IMusicStoreService::class.java)?.fetchMusicCategory()
                ?.subscribeOn(Schedulers.io())
                ?.map(MusicCategoryMapper)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.doOnSubscribe { compositeDisposable.add(it) }
                ?.subscribe({
                    val list = mutableListOf<EditMusicDataResult.MusicTabInfo>()
                    list.add(EditMusicDataResult.MusicTabInfo.DEFAULT)
                    list.addAll(it)
                    tabListLiveData.setValue(list)
                    Logger.infoFormat(TAG, "requestMusicTab %s", it)
                }, {
                    val list = mutableListOf<EditMusicDataResult.MusicTabInfo>()
                    list.add(EditMusicDataResult.MusicTabInfo.DEFAULT)
                    tabListLiveData.setValue(list)
                    Logger.error(TAG, "requestMusicTab", it)
                })
    }

    /**
     * Unlike changeTab, this changes neither currentMusicList nor any fetch.
     */
    fun setCurrentTabId(tabId: Int) {
        currentTabId = tabId
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.dispose()
    }

    /**
     * With a loaded first tab, works on that tab's stored list, or on a new empty list when it is
     * missing or immutable. A first selection, or a list holding at most the placeholder, inserts
     * at index 1, so [none, a, b] becomes [none, x, a, b]; later selections replace index 1, so
     * [none, x, a] becomes [none, y, a].
     */
    fun selectMusic(editMusicInfo: MusicInfo) {
        val firstTabId = tabListLiveData.value?.get(0)?.id ?: -1
        if (firstTabId != -1) {
            val musicList = musicDataMap[firstTabId]?.value as? MutableList ?: mutableListOf()
            if (selectedMusic == null || musicList.size <= 1) {
                if (musicList.isEmpty()) {
                    musicList.add(noMusicItem)
                    Logger.info(TAG, "MusicList isEmpty??")
                }
                musicList.add(1, editMusicInfo)
                editMusicInfo.run {
                    selected = true
                    state = 2
                }
                selectedMusic = editMusicInfo
                noMusicItem.selected = false
            } else {
                selectedMusic = editMusicInfo
                editMusicInfo.run {
                    selected = true
                    state = 2
                }
                musicList[1] = editMusicInfo
            }
            // When the stored list was mutable, musicList is that same object changed in place, so
            // the setValue below already shows the change before postValue lands.
            musicDataMap[firstTabId]?.postValue(musicList)
            currentMusicList.setValue(musicDataMap[currentTabId]?.value)
        } else {
            // Without a usable first tab, edits currentMusicList directly. Example: [none] with
            // nothing selected appends x to give [none, x]; then selecting y finds x, sees size 2
            // > 1 and gives [none, y].
            selectedMusic ?: run {
                selectedMusic = editMusicInfo
            }
            if ((currentMusicList.value?.contains(selectedMusic!!) == true)) {
                if ((currentMusicList.value?.size ?: -1) > 1) {
                    currentMusicList.value?.run {
                        (this as MutableList<MusicInfo>)[1] = editMusicInfo
                    }
                }
            } else {
                currentMusicList.value?.run {
                    (this as MutableList<MusicInfo>).add(selectedMusic!!)
                }
            }
            selectedMusic = editMusicInfo
            editMusicInfo.run {
                selected = true
            }
            noMusicItem.selected = false
            // Setting the same list object again makes observers see the in-place change.
            currentMusicList.setValue(currentMusicList.value)
        }
    }

    /**
     * An unknown tab gets cursor 0 and an empty list and fetches its first page; a known tab with
     * an empty list fetches again; otherwise the cached list is reused.
     */
    fun changeTab(tabId: Int) {
        currentTabId = tabId
        if (!musicDataMap.containsKey(tabId)) {
            nextCursorMap[tabId] = 0L
            musicDataMap[tabId] = MutableLiveData<List<MusicInfo>>()
            val list = mutableListOf<MusicInfo>()
            musicDataMap[tabId]!!.setValue(list)
            MLog.info(TAG, "clear tabId %s, mCurrentMusicList %s", tabId, list)
            requestEditMusicData(false,tabId)
        } else {
            val liveData = musicDataMap[tabId]
            val value = liveData?.value

            if (liveData != null && value != null && value.isEmpty()) {
                MLog.info(TAG, "tab % size == 0")
                requestEditMusicData(false, tabId)
            } else {
                MLog.info(TAG, "changeTab tabId %s, mCurrentMusicList %s", tabId, musicDataMap[tabId]!!.value)
            }
        }
        // Shows the tab's stored list at once, empty until the fetch returns; because the tab is
        // now current, the response updates currentMusicList.
        currentMusicList.setValue(musicDataMap[tabId]!!.value)
    }
}

/*
 * Parses a song's beat config JSON into BeatInfo and PcmInfo lists and keeps the result in a
 * one-entry cache keyed by music id. checkBeatConfig warms that cache, and callers read it
 * synchronously through getMusicBeatConfigFromCache. Disk reads run on the io scheduler and
 * results arrive on the Android main thread, so every cache access is synchronized on the array
 * itself.
 */
package com.bi.musicstore.music.beat

import android.annotation.SuppressLint
import app.media.util.FileUtils
import com.bi.musicstore.music.MusicItem
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.bi.minivideo.main.camera.record.game.http.PcmInfo
import androidx.collection.LongSparseArray
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import tv.athena.klog.api.KLog
import java.io.FileNotFoundException

object MSBeatManager {

    private const val TAG = "MSBeatManager"

    // musicId -> MusicBeatConfig
    private val musicBeatConfigSparseArray=  LongSparseArray<MusicBeatConfig>()

    /**
     * Serves the cached config without disk access only when musicId matches the single cached
     * entry; otherwise it does a full disk load, which also replaces the cache.
     */
    private fun getMusicBeatConfig(musicId: Long, beatConfigPath: String?): Observable<MusicBeatConfig> {
        val beatConfig = synchronized(musicBeatConfigSparseArray) { musicBeatConfigSparseArray.get(musicId) }

        return if (beatConfig != null) {
            Observable.just(beatConfig).observeOn(AndroidSchedulers.mainThread())
        } else {
            getMusicBeatConfigFromDisk(musicId, beatConfigPath)
        }
    }

    /**
     * A null item, or a null or empty beatConfigPath, does nothing, so items without a beat file
     * never start a disk read.
     */
    fun checkBeatConfig(musicItem: MusicItem?) {
        if (musicItem != null) {
            val beatConfigPath = musicItem.beatConfigPath
            if (beatConfigPath != null && beatConfigPath.isNotEmpty()) {
                parseMusicBeatConfigToCache(musicItem.id, beatConfigPath)
            }
        }
    }

    /**
     * Returns null unless musicId is the id most recently loaded from disk.
     */
    fun getMusicBeatConfigFromCache(musicId: Long): MusicBeatConfig? {
        return synchronized(musicBeatConfigSparseArray) { musicBeatConfigSparseArray.get(musicId) }
    }

    fun getMusicBeatConfigFromDisk(musicId: Long, beatConfigPath: String?): Observable<MusicBeatConfig> {
        KLog.i(TAG, "getMusicBeatConfigFromDisk musicId %s, path %s", musicId, beatConfigPath)

        // The work runs only on subscription, and anything thrown while reading or parsing inside
        // this block reaches onError through Observable.create rather than escaping on the io
        // thread.
        return Observable.create(ObservableOnSubscribe<MusicBeatConfig> { emitter ->
            if (!FileUtils.isFileExists(beatConfigPath)) {
                emitter.onError(FileNotFoundException("File not found: $beatConfigPath"))
                return@ObservableOnSubscribe
            }

            val beatConfigData = FileUtils.readAsString(beatConfigPath)

            val parser = JsonParser()
            val element = parser.parse(beatConfigData)
            // The file must hold a JSON object with beatList and pcmList arrays; a top-level array
            // makes asJsonObject throw.
            val obj = element.asJsonObject


            val beatInfoArray = obj.getAsJsonArray("beatList")


            // TypeToken.getParameterized builds List<BeatInfo> at runtime so Gson knows the
            // element class despite type erasure.
            val beatInfoList = Gson().fromJson<List<BeatInfo>>(beatInfoArray, TypeToken.getParameterized(List::class.java, BeatInfo::class.java).type)

            val pcmInfoArray = obj.getAsJsonArray("pcmList")
            val pcmInfoList = Gson().fromJson<List<PcmInfo>>(pcmInfoArray, TypeToken.getParameterized(List::class.java, PcmInfo::class.java).type)

            val musicBeatConfig = MusicBeatConfig(beatInfoList, pcmInfoList)

            // only the most recently loaded config is kept in the cache
            synchronized(musicBeatConfigSparseArray) {
                // After song B loads, getMusicBeatConfigFromCache for song A returns null.
                musicBeatConfigSparseArray.clear()
                musicBeatConfigSparseArray.put(musicId, musicBeatConfig)
            }
            emitter.onNext(musicBeatConfig)
            emitter.onComplete()
        }
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    @SuppressLint("CheckResult")
    fun parseMusicBeatConfigToCache(musicId: Long, beatConfigPath: String?) {
        // The Disposable is not kept, so this load cannot be cancelled; success and failure are
        // only logged, and the call exists to fill the cache.
        getMusicBeatConfig(musicId, beatConfigPath)
                .subscribe({ musicBeatConfig -> KLog.i(TAG, "parseMusicBeatConfigToCache musicId $musicId, path $beatConfigPath success") }) { throwable -> KLog.d(TAG, "parseMusicBeatConfigToCache $throwable") }

    }

}

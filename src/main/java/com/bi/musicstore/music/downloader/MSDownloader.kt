/*
 * Downloads a MusicItem's optional beat config file and then its audio file, in that order,
 * through DownloadApi. Each step updates the item's state, musicProgress and path fields and posts
 * an MSDownloadStateChangedEvent carrying that same item, so listeners read status from the item.
 * download resolves the audio path first, then starts with the beat file when beatConfigUrl is
 * set. A failed beat download ends the chain with ERROR, while failing only to build the beat path
 * falls back to downloading the music alone.
 */
package com.bi.musicstore.music.downloader

import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicStoreAPI.DownLoadState
import com.bi.musicstore.music.utils.MusicStoreUtils
import app.download.DownloadApi
import app.download.DownloadListener2
import app.download.DownloadResult2
import io.reactivex.disposables.Disposable
import tv.athena.klog.api.KLog
import tv.athena.core.sly.Sly

/**
 * 描述：下载器
 */
object MSDownloader {
    private val TAG = "MSDownloader"

    /**
     * 下载节奏文件
     */
    private fun downloadBeatConfig(music: MusicItem) {
        KLog.i(TAG, "startDownloadBeatConfig $music")
        val beatUrl = music.beatConfigUrl
        if (beatUrl == null || beatUrl.isEmpty()) {
            downloadMusic(music)
        } else {
            val beatConfigUrl = music.beatConfigUrl!!
            val beatConfigName = music.name
            val finalName = getBeatName(beatConfigUrl, beatConfigName)
            val dir: String
            try {
                // The returned string becomes beatConfigPath and the download target that
                // MSBeatManager later reads as a file; it is set before the file exists and stays
                // set if the download fails.
                dir = MusicStoreUtils.getDownloadDir("beatConfig", checkFileName(finalName))
                music.beatConfigPath = dir
            } catch (e: Exception) {
                KLog.e(TAG, "startDownloadBeatConfig Can't create data dir", e)
                downloadMusic(music)
                return
            }

            // The beat URL serves as both URL and key, matching the string cancelDownload passes.
            DownloadApi.download(beatConfigUrl, beatConfigUrl, dir, object : DownloadListener2<DownloadResult2<*>> {

                override fun onSubscribe(key: Any?, d: Disposable) {
                        // Both listeners reset progress to 0 here, so for a song with a beat file
                        // the progress runs from 0 to 100 twice.
                        music.state = DownLoadState.NORMAL
                    music.musicProgress = 0
                    Sly.postMessage(MSDownloadStateChangedEvent(music))
                }

                override fun onLoading(key: Any?, downloadResult: DownloadResult2<*>?) {
                    if (downloadResult == null) {
                        return
                    }
                    // Example: progress 512 of total 2048 gives 1f*512/2048*100 = 25; the 1f
                    // forces float division so partial progress does not truncate to 0.
                    val progress = (1f * downloadResult.progress / downloadResult.total * 100).toInt()

                    KLog.d(TAG, "startDownloadMusic progress = $progress")
                    music.state = DownLoadState.DOWNLOADING
                    music.musicProgress = progress
                    Sly.postMessage(MSDownloadStateChangedEvent(music))
                }

                override fun onSuccess(key: Any?, downloadResult: DownloadResult2<*>?) {
                    KLog.i(TAG, "startDownloadBeatConfig beat config download success!")
                    // The beat file is only the first step: the music itself is downloaded next,
                    // and its own listener reports FINISH.
                    downloadMusic(music)
                }

                // The music download is never started after a failed beat file.
                override fun onFailure(key: Any?, downloadResult: DownloadResult2<*>?) {
                    KLog.e(TAG, "startDownloadMusic onErrorResponse = %s", downloadResult?.error.toString())
                    music.state = DownLoadState.ERROR
                    Sly.postMessage(MSDownloadStateChangedEvent(music))
                }
            })

        }
    }

    /**
     * 下载音乐
     */
    private fun downloadMusic(music: MusicItem) {
        // The !! on musicPath holds only because download sets it before either step runs.
        DownloadApi.download(music.musicUrl, music.musicUrl!!, music.musicPath!!
                , object : DownloadListener2<DownloadResult2<*>> {

            override fun onSubscribe(key: Any?, d: Disposable) {
                music.state = DownLoadState.NORMAL
                music.musicProgress = 0
                Sly.postMessage(MSDownloadStateChangedEvent(music))
            }

            override fun onLoading(key: Any?, downloadResult: DownloadResult2<*>?) {
                if (downloadResult == null) {
                    return
                }
                val progress = (1f * downloadResult.progress / downloadResult.total * 100).toInt()

                KLog.d(TAG, "startDownloadMusic progress = $progress")
                music.state = DownLoadState.DOWNLOADING
                music.musicProgress = progress
                Sly.postMessage(MSDownloadStateChangedEvent(music))
            }

            override fun onSuccess(key: Any?, downloadResult: DownloadResult2<*>?) {
                KLog.i(TAG, "startDownloadMusic music download success!")
                // FINISH is set only here, so it means the audio file arrived.
                music.state = DownLoadState.FINISH
                Sly.postMessage(MSDownloadStateChangedEvent(music))
            }

            override fun onFailure(key: Any?, downloadResult: DownloadResult2<*>?) {
                KLog.e(TAG, "startDownloadMusic onErrorResponse = %s", downloadResult?.error.toString())
                music.state = DownLoadState.ERROR
                Sly.postMessage(MSDownloadStateChangedEvent(music))
            }
        })
    }

    /**
     * Takes the text after the last slash, or else the name (or current milliseconds) plus .rs,
     * then appends .rs if no dot remains: a/b/beat.json gives beat.json, a/b/beat gives beat.rs,
     * a/b/ gives .rs.
     */
    private fun getBeatName(beatConfigUrl: String, beatConfigName: String?): String {
        var lastName: String
        if (beatConfigUrl.indexOf("/") != -1) {
            lastName = beatConfigUrl.substring(beatConfigUrl.lastIndexOf("/") + 1)
        } else {
            lastName = (beatConfigName ?: System.currentTimeMillis().toString()) + ".rs"
        }
        if (!lastName.contains(".")) {
            lastName += ".rs"
        }
        return lastName
    }

    private fun checkFileName(name: String): String {
        // Rejects any segment equal to .. between / or \ separators, such as ..\x.mp3; require
        // throws IllegalArgumentException, which the callers' catch blocks handle.
        require(name.split('/', '\\').none { it == ".." }) { "Invalid file name: $name" }
        return name
    }

    /**
     * Same rules as getBeatName but with .mp3: a/song gives song.mp3.
     */
    private fun getMusicName(musicUrl: String, musicName: String?): String {
        var lastName: String
        if (musicUrl.indexOf("/") != -1) {
            lastName = musicUrl.substring(musicUrl.lastIndexOf("/") + 1)
        } else {
            lastName = (musicName ?: System.currentTimeMillis().toString()) + ".mp3"
        }
        if (!lastName.contains(".")) {
            lastName += ".mp3"
        }
        return lastName
    }

    /**
     * 取消下载
     */
    fun cancelDownload(music: MusicItem?) {
        // Both keys are cancelled because either step may be running.
        if (music != null && music.musicUrl != null) {
            DownloadApi.cancel(music.musicUrl!!)
        }
        music?.beatConfigUrl?.takeIf { it.isNotEmpty() }?.let { DownloadApi.cancel(it) }
    }

    fun download(musicItem: MusicItem) {
        // A missing music URL fails at once with ERROR and no beat file is fetched either.
        if (musicItem.musicUrl == null || musicItem.musicUrl!!.isEmpty()) {
            KLog.w(TAG, "startDownloadMusic url is null musicItem: $musicItem")
            musicItem.state = DownLoadState.ERROR
            Sly.postMessage(MSDownloadStateChangedEvent(musicItem))
            return
        }

        val musicName = getMusicName(musicItem.musicUrl!!, musicItem.name)
        try {
            // The audio path is resolved before the beat step so downloadMusic can rely on
            // musicPath later.
            val musicPath = MusicStoreUtils.getDownloadDir("musicstore", checkFileName(musicName))
            musicItem.musicPath = musicPath
        } catch (e: Exception) {
            KLog.e(TAG, "startDownloadMusic Can't create data dir", e)
            musicItem.state = DownLoadState.ERROR
            Sly.postMessage(MSDownloadStateChangedEvent(musicItem))
            return
        }

        // No event is posted here; the first one comes from the listener's onSubscribe, which sets
        // NORMAL.
        musicItem.musicProgress=0
        musicItem.state = DownLoadState.DOWNLOADING


        if (musicItem.beatConfigUrl != null && musicItem.beatConfigUrl!!.isNotEmpty()) {
            downloadBeatConfig(musicItem)
        } else {
            downloadMusic(musicItem)
        }
    }

}

package com.bi.musicstore.music

/**
 * 音频相关的接口集合，
 * 比如上传文件、获取分类、音乐下载列表、根据关键字搜索音乐
 */
interface IMusicService {

    /**
     *  异步请求，文件上传接口
     */
    fun uploadFile(fileAbsolutePath: String, listener: MSUploadListener)

    /**
     * 同步请求，获取分类列表接口
     */
    fun fetchCategory(): MusicResult<List<MusicCategory>>

    /**
     * 获取音频列表
     */
    fun fetchMusicList(count: Int, cursor: Long?): MusicResult<MusicListData>

    /**
     * 根据关键字搜索音频
     */
    fun searchMusic(count: String, cursor: Long?): MusicResult<MusicListData>

    /**
     * 收藏音频
     */
    fun postMusic(musicItem: MusicItem, description: String): MusicResult<PostData>
}

/*
 * Holds one page of music items with its category, cursor and end flag.
 */
package com.bi.musicstore.music

data class MusicListData(
        val dataList : List<MusicItem>? = null,
        val categoryId : Int = 0,
        val nextCursor : Long = 0,
        val isEnd : Boolean = false)

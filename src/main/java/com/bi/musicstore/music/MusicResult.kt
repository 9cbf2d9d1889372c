/*
 * Generic outcome carrying a status code, message, optional error and payload.
 */
package com.bi.musicstore.music

data class MusicResult <T> (
        val code : Int = 0,
        val msg : String? = null,
        val exception: Throwable? = null,
        val data : T? = null
)

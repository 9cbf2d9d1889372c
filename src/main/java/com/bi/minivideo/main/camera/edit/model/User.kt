/*
 * Publisher of a hot topic: its uid, nickname and two avatar URLs.
 */
package com.bi.minivideo.main.camera.edit.model

import com.yy.mobile.util.DontProguardClass

@DontProguardClass
data class User(
    val uid: Long,
    val nickName: String?,
    val avatarUrl: String?,
    val hdAvatarUrl: String?
)

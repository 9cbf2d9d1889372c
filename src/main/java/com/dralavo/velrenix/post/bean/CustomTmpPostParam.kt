package com.dralavo.velrenix.post.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable code, so this can pass through Bundles.
 */
@Parcelize
data class CustomTmpPostParam (
        var config: String? = "",
        var bgVideoId: Long = 0 ,
        var minVersion: String? = null,
        var bgVideoLocalPath: String? = null ,
        var effectResultVideoPath: String? = null
) : Parcelable

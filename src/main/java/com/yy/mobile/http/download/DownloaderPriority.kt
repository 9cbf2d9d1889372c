/*
 * The priority values allowed for Downloader; IntDef limits annotated Int parameters to these
 * three.
 */
package com.yy.mobile.http.download

import androidx.annotation.IntDef

const val PRIORITY_LOW = 3
const val PRIORITY_NORMAL = 5
const val PRIORITY_HIGH = 9


@IntDef(PRIORITY_LOW, PRIORITY_NORMAL, PRIORITY_HIGH)
@Retention(AnnotationRetention.SOURCE)
annotation class DownloaderPriority

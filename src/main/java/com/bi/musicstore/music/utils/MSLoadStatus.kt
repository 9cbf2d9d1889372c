/*
 * Carries the state of a load or request with an optional message, progress, data and error, built
 * through companion factories that each fix the status and fill only the fields they take, leaving
 * the rest at null or 0f.
 */
package com.bi.musicstore.music.utils

import androidx.annotation.IntDef
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * 网络状态
 */
class MSLoadStatus<T>(@Status
                                                  var status: Int,
                                                  var message: String? = null,
                                                  var progress: Float = 0f,
                                                  var data: T? = null, var error: Throwable? = null) {
    /**
     * All fields are var, so a holder from these factories can still be changed by whoever
     * receives it.
     */
    companion object {
        const val SUCCESS = 0x00//请求成功
        const val LOADING = 0x01//正在进行中
        const val ERROR = 0x02//请求失败
        const val START = 0x03//开始
        const val CANCEL = 0x04 //取消
        fun <T> start(): MSLoadStatus<T> {
            return MSLoadStatus(START)
        }

        fun <T> success(): MSLoadStatus<T> {
            return MSLoadStatus(SUCCESS)
        }

        fun <T> success(message: String?): MSLoadStatus<T> {
            return MSLoadStatus(SUCCESS, message)
        }

        fun <T> success(data: T?): MSLoadStatus<T> {
            return MSLoadStatus(SUCCESS, null, 0f, data)
        }

        fun <T> success(message: String?, data: T?): MSLoadStatus<T> {
            return MSLoadStatus(SUCCESS, message, 0f, data)
        }

        fun <T> error(): MSLoadStatus<T> {
            return MSLoadStatus(ERROR)
        }

        fun <T> error(message: String?): MSLoadStatus<T> {
            return MSLoadStatus(ERROR, message)
        }

        fun <T> error(error: Throwable?): MSLoadStatus<T> {
            return MSLoadStatus(ERROR, error = error)
        }

        fun <T> error(message: String?, error: Throwable?): MSLoadStatus<T> {
            return MSLoadStatus(ERROR, message, error = error)
        }

        /**
         * Only these two error overloads set data, and here data is a non-null T, unlike
         * success(data: T?).
         */
        fun <T> error(message: String?, data: T): MSLoadStatus<T> {
            return MSLoadStatus(ERROR, message, 0f, data)
        }

        fun <T> error(error: Throwable?, data: T): MSLoadStatus<T> {
            return MSLoadStatus(ERROR, null, 0f, data, error)
        }

        fun <T> loading(): MSLoadStatus<T> {
            return MSLoadStatus(LOADING)
        }

        /**
         * The progress value is stored as given, with no range check.
         */
        fun <T> loading(process: Float): MSLoadStatus<T> {
            return MSLoadStatus(LOADING, null, process)
        }

        fun <T> cancel(): MSLoadStatus<T> {
            return MSLoadStatus(CANCEL)
        }
    }

    /**
     * 定义一个注解@Status 类型为int
     */
    @IntDef(SUCCESS, ERROR, LOADING, START, CANCEL)
    @Retention(AnnotationRetention.SOURCE)
    annotation class Status


}

/*
 * Lazily creates and caches one IProEditorServerApi and one IProCallback by reflectively
 * instantiating the classes stored by ProVideoEditorAPI.init, using double-checked locking over
 * volatile fields. Both getters return null until init has supplied a class, or when construction
 * throws; a later call then retries.
 */
@file:JvmName("JalveVanKtKt")

package com.ai.material.pro

import com.ai.material.pro.ui.panel.repo.IProEditorServerApi

import app.jalvevan.JalveVan

import app.log.Logger

@Volatile
private var sServerApi: IProEditorServerApi? = null
/**
 * Empty array serving only as the shared monitor for both getters.
 */
private val lock = ByteArray(0)

fun JalveVan.getProServerAPI(): IProEditorServerApi? {
    if (sServerApi == null) {
        synchronized(lock) {
            if (sServerApi == null) {
                val c = ProVideoEditorAPI.serverApiCls
                if (c != null) {
                    try {
                        // Needs an accessible no-argument constructor; any exception is logged and
                        // leaves the field null.
                        sServerApi = c.newInstance()
                    } catch (e: Exception) {
                        Logger.error("getProServerAPI", "getProServerAPI failed.", e)
                    }

                }
            }
        }
    }
    return sServerApi
}

@Volatile
private var sCallback: IProCallback? = null

fun JalveVan.getProCallback(): IProCallback? {
    if (sCallback == null) {
        synchronized(lock) {
            if (sCallback == null) {
                val c = ProVideoEditorAPI.callbackCls
                if (c != null) {
                    try {
                        sCallback = c.newInstance()
                    } catch (e: Exception) {
                        Logger.error("getProServerAPI", "getProCallback failed.", e)
                    }

                }
            }
        }
    }
    return sCallback
}

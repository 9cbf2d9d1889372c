/*
 * Keeps one registry of open editing sessions for the whole process, keyed by integer id.
 * openSession builds and opens a session and registers it only if opening succeeds. getSession
 * looks a session up, and closeSession removes it and then closes it.
 */
package com.ai.material.pro.session

import app.log.Logger
import com.ai.material.pro.bean.ProSessionConfig
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger

object ProEditSessionManager {

    private const val TAG = "ProEditSessionManager"

    private val mSessionMap: MutableMap<Int, ProEditSession> = Collections.synchronizedMap(HashMap())

    private val mSessionIdGenerator = AtomicInteger(1)

    fun closeSession(sessionId: Int) {
        val session = mSessionMap.remove(sessionId)
        session?.close()
        Logger.info(TAG, "closeSession $sessionId")
    }

    fun getSession(sessionId: Int): ProEditSession? {
        return mSessionMap[sessionId]
    }

    fun openSession(config: ProSessionConfig): Int {
        // The counter starts at 1 and is incremented before use, so the first id is 2.
        val generateSessionId = mSessionIdGenerator.incrementAndGet()

        val session = ProEditSession(generateSessionId, config.inputResourcePath)
        val ret = session.open(config)
        if (ret != 0) {
            Logger.info(TAG, "openSession failed. code = $ret")
            // On failure the nonzero code from open is returned in place of an id, and the session
            // is never stored.
            return ret
        }
        mSessionMap[generateSessionId] = session
        return generateSessionId
    }
}

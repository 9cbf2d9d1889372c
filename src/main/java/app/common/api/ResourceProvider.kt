/*
 * Declares one accessor that returns a VideoPlayer, which may be null.
 */
package app.common.api

import app.video.cache.player.VideoPlayer

interface ResourceProvider {

    fun getDataSource(): VideoPlayer?

}

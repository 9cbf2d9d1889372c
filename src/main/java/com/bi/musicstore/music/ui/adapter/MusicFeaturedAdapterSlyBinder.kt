/*
 * Routes events from a SlyBridge dispatcher to a MusicFeaturedAdapter. messages() lists four event
 * classes, and handlerMessage tests message.obj against each one and calls the matching adapter
 * method. The adapter is held only weakly, so once it has been collected, incoming messages are
 * dropped. The three player events go to handlers named after them, and the download-state event
 * goes to refreshMusicDownloadState.
 */
package com.bi.musicstore.music.ui.adapter

import android.os.Message
import com.bi.musicstore.music.downloader.MSDownloadStateChangedEvent
import com.bi.musicstore.music.player.MSPlayerErrorEvent
import com.bi.musicstore.music.player.MSPlayerPreparedEvent
import com.bi.musicstore.music.player.MSPlayerStateChangedEvent
import java.lang.ref.WeakReference
import java.util.ArrayList
import tv.athena.core.sly.SlyBridge

/**
 * The message forwarder for MessageBinding in class [com.bi.musicstore.music.ui.adapter.MusicFeaturedAdapter]
 *
 */
internal class `MusicFeaturedAdapter$$SlyBinder`(adapter: MusicFeaturedAdapter, dispatcher: SlyBridge) : SlyBridge.IMessageHandler {

    private val target = WeakReference<MusicFeaturedAdapter>(adapter)

    private val messageDispatcher: SlyBridge = dispatcher

    override fun handlerMessage(message: Message) {
        val adapter = target.get() ?: return

        // These are separate ifs, not else-ifs, so an object that is an instance of several listed
        // classes reaches each matching handler.
        if (message.obj is MSPlayerErrorEvent) {
            adapter.onMSPlayerErrorEvent(message.obj as MSPlayerErrorEvent)
        }

        if (message.obj is MSPlayerPreparedEvent) {
            adapter.onMSPlayerPreparedEvent(message.obj as MSPlayerPreparedEvent)
        }

        if (message.obj is MSPlayerStateChangedEvent) {
            adapter.onMSPlayerStateChangedEvent(message.obj as MSPlayerStateChangedEvent)
        }

        if (message.obj is MSDownloadStateChangedEvent) {
            adapter.refreshMusicDownloadState(message.obj as MSDownloadStateChangedEvent)
        }
    }

    override fun messages(): ArrayList<SlyBridge.IMessage> {
        val messageList = ArrayList<SlyBridge.IMessage>()

        // Keep this list and the checks in handlerMessage in step. A class listed here but not
        // checked there is dropped when it arrives.
        messageList.add(SlyBridge.IMessage(MSPlayerErrorEvent::class.java, true, false, 0L))
        messageList.add(SlyBridge.IMessage(MSPlayerPreparedEvent::class.java, true, false, 0L))
        messageList.add(SlyBridge.IMessage(MSPlayerStateChangedEvent::class.java, true, false, 0L))
        messageList.add(SlyBridge.IMessage(MSDownloadStateChangedEvent::class.java, true, false, 0L))

        return messageList
    }
}

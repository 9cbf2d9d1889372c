/*
 * Forwards music player events from a SlyBridge to one LocalMusicUploadAdapter: messages() lists
 * the two event classes, and handlerMessage checks each incoming message's obj against them and
 * calls the adapter's handler for that type. The adapter is held only weakly, so it can be
 * collected while still registered.
 */
package com.bi.musicstore.music.ui.adapter

import android.os.Message
import com.bi.musicstore.music.player.MSPlayerErrorEvent
import com.bi.musicstore.music.player.MSPlayerStateChangedEvent
import java.lang.ref.WeakReference
import java.util.ArrayList
import tv.athena.core.sly.SlyBridge

/**
 * The message forwarder for MessageBinding in class [com.bi.musicstore.music.ui.adapter.LocalMusicUploadAdapter]
 *
 */
internal class `LocalMusicUploadAdapter$$SlyBinder`(adapter: LocalMusicUploadAdapter, dispatcher: SlyBridge) : SlyBridge.IMessageHandler {

    private val target = WeakReference<LocalMusicUploadAdapter>(adapter)

    private  val messageDispatcher: SlyBridge = dispatcher;



    override fun handlerMessage(message: Message) {
        // Once the adapter has been collected, every message is dropped here without error.
        val adapter = target.get() ?: return

        
        // An obj of any other type fails both checks and is ignored.
        if (message.obj is MSPlayerErrorEvent) {
            adapter.onMSPlayerErrorEvent(message.obj as MSPlayerErrorEvent)
        }

        if (message.obj is MSPlayerStateChangedEvent) {
            adapter.onMSPlayerStateChangedEvent(message.obj as MSPlayerStateChangedEvent)
        }

        
    }

    override fun messages(): ArrayList<SlyBridge.IMessage> {
        val messageList = ArrayList<SlyBridge.IMessage>()

        messageList.add(SlyBridge.IMessage(MSPlayerErrorEvent::class.java, true, false, 0L))
        messageList.add(SlyBridge.IMessage(MSPlayerStateChangedEvent::class.java, true, false, 0L))

        return messageList
    }
}

/*
 * Builds PushMessage from a JSON string, a Map and a Bundle through newBuilder. setMsgId and
 * setChannelType add channel values on top of what the body gives. The string "42" comes out as
 * pushId 42L. Map and Bundle inputs with the same pushId and title give the same
 * createNotificationId even though only the map has "pic", while pushId "43" gives a different
 * one. A body that is not JSON gives defaults (0 and null) instead of throwing.
 */
package com.ai.fly.boot

import android.app.Application
import android.os.Bundle
import com.melvirex.vfly.bean.PushMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A push reaches the notification code as a JSON body, as data extras or as intent extras; each
 * gives the same message, the channel's own values override the body's, and one push always maps
 * to one notification id.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PushMessageTest {

    @Test
    fun aJsonBodyGivesTheMessageFields() {
        val message = PushMessage.newBuilder(
            """{"pushId":"42","title":"New templates","desc":"Try them","action":"vfly://x?action=material/edit&bi_id=7","style":2,"stickyPush":1}"""
        ).setMsgId(9).setChannelType("FCM").build()

        assertEquals(42L, message.pushId)
        assertEquals(9L, message.msgId)
        assertEquals("New templates", message.title)
        assertEquals("Try them", message.desc)
        assertEquals("vfly://x?action=material/edit&bi_id=7", message.action)
        assertEquals(2, message.style)
        assertEquals(1, message.stickyPush)
        assertEquals("FCM", message.channelType)
    }

    @Test
    fun extrasAndBodyGiveTheSameNotification() {
        val fromMap = PushMessage.newBuilder(mapOf("pushId" to "42", "title" to "t", "pic" to "p.png")).build()
        val bundle = Bundle().apply { putString("pushId", "42"); putString("title", "t") }
        val fromBundle = PushMessage.newBuilder(bundle).build()

        // Only the map carries "pic", so only fromMap gets a multiStyle.
        assertEquals("p.png", fromMap.multiStyle?.pic)
        assertNull(fromBundle.multiStyle)
        assertEquals(fromMap.createNotificationId(), fromBundle.createNotificationId())
        assertNotEquals(
            fromMap.createNotificationId(),
            PushMessage.newBuilder(mapOf("pushId" to "43")).build().createNotificationId()
        )
    }

    @Test
    fun aBodyThatIsNotJsonGivesAnEmptyMessage() {
        // The check is that the builder does not throw and leaves pushId at 0 and title null.
        val message = PushMessage.newBuilder("not json").build()
        assertEquals(0L, message.pushId)
        assertNull(message.title)
    }
}

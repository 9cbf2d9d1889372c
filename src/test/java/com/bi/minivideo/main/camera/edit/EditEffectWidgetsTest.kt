/*
 * Exercises edit-screen widgets on a plain Application (set through @Config), without the app's
 * own Application. Each test sizes views by hand, since none is attached to a window, and feeds
 * them synthetic MotionEvents or direct calls. Listeners record what they hear into lists for
 * ordered asserts. The tests cover VideoFilterLayout swipes, BrickRecyclerView with a builder
 * registered in BrickRegistry, StickerView adding and deleting, and BreakPointUtil's parsing and
 * joining.
 */
package com.bi.minivideo.main.camera.edit

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import org.robolectric.RuntimeEnvironment
import app.ui.drawable.BaseDrawable
import app.video.main.camera.edit.record.util.BreakPointUtil
import com.bi.minivideo.main.camera.filter.VideoFilterLayout
import com.bi.minivideo.widget.sticker.StickerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import yang.brickfw.AbstractBrickBuilder
import yang.brickfw.AbstractBrickHolder
import yang.brickfw.BrickInfo
import yang.brickfw.BrickRecyclerView
import yang.brickfw.BrickRegistry
import yang.brickfw.OnBrickItemClick

/** The edit screen's widgets: filter swipes, brick lists, the sticker layer and pause points. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class EditEffectWidgetsTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Every event uses y = 50 and equal down and event times, and is recycled once dispatched.
     */
    private fun touch(view: View, action: Int, x: Float, time: Long) {
        val e = MotionEvent.obtain(time, time, action, x, 50f, 0)
        view.dispatchTouchEvent(e)
        e.recycle()
    }

    /**
     * An EXACTLY measure plus a layout at the origin gives the view a real size, which touch
     * handling and view-holder lookup rely on.
     */
    private fun layout(view: View, w: Int, h: Int) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, w, h)
    }

    /**
     * Stores only event names, so asserts check which callbacks came and in what order.
     */
    private class Recorder : VideoFilterLayout.DoubleColorListener {
        val events = ArrayList<String>()
        override fun onSlideStart() { events.add("start") }
        override fun onSlideForward(progress: Float) { events.add("forward") }
        override fun onSlideBackward(progress: Float) { events.add("backward") }
        override fun onShowChanged(show: Boolean) { events.add("show:$show") }
    }

    @Test
    fun aSlowSwipeOverAThirdSwitchesTheFilterAndAShortOneIsUndone() {
        val layout = VideoFilterLayout(context)
        // With a width of 1000, a third of the layout is about 333 px.
        layout(layout, 1000, 500)
        val recorder = Recorder()
        layout.setDoubleColorListener(recorder)
        var t = SystemClock.uptimeMillis()
        // This swipe runs from 100 to 500, 400 px or 40% of the width, at 100 px per 200 ms, then
        // holds for 800 ms before lifting.
        touch(layout, MotionEvent.ACTION_DOWN, 100f, t)
        for (x in listOf(200f, 300f, 400f, 500f)) { t += 200; touch(layout, MotionEvent.ACTION_MOVE, x, t) }
        t += 400; touch(layout, MotionEvent.ACTION_MOVE, 500f, t)
        t += 400; touch(layout, MotionEvent.ACTION_UP, 500f, t)
        assertEquals("forward", recorder.events.first())
        assertEquals("show:true", recorder.events.last())

        recorder.events.clear()
        // This swipe runs from 600 back to 500, only 100 px or 10% of the width, so it starts
        // backward and ends with show:false.
        touch(layout, MotionEvent.ACTION_DOWN, 600f, t + 10)
        touch(layout, MotionEvent.ACTION_MOVE, 500f, t + 500)
        touch(layout, MotionEvent.ACTION_MOVE, 500f, t + 1000)
        touch(layout, MotionEvent.ACTION_UP, 500f, t + 1500)
        assertEquals("backward", recorder.events.first())
        assertEquals("show:false", recorder.events.last())
    }

    @Test
    fun aDisabledFilterLayoutIgnoresSwipes() {
        val layout = VideoFilterLayout(context)
        layout(layout, 1000, 500)
        val recorder = Recorder()
        layout.setDoubleColorListener(recorder)
        var called = false
        // The callback passed to setEnableFilter runs before it returns, since called is already
        // true on the next line.
        layout.setEnableFilter(false) { called = true }
        assertTrue(called)
        // A 500 px swipe in 200 ms would otherwise be handled, but a disabled layout reports
        // nothing.
        touch(layout, MotionEvent.ACTION_DOWN, 100f, 0)
        touch(layout, MotionEvent.ACTION_MOVE, 600f, 100)
        touch(layout, MotionEvent.ACTION_UP, 600f, 200)
        assertTrue(recorder.events.isEmpty())
    }

    /**
     * Binds each brick by tagging its item view with the brick's String extra, so the test can
     * read which datum a row shows.
     */
    class TextBuilder : AbstractBrickBuilder() {
        override fun create(context: Context): AbstractBrickHolder =
            object : AbstractBrickHolder(FrameLayout(context)) {
                override fun setBrickInfo(data: BrickInfo) { itemView.tag = data.getExtra<String>() }
            }
    }

    class Handler {
        var clicked: String? = null

        /**
         * Clicks are routed by the type string, which must equal the one registered with
         * BrickRegistry and passed to setSingleTypeData.
         */
        @OnBrickItemClick("testText")
        fun onClick(info: BrickInfo, view: View) { clicked = info.getExtra() }
    }

    @Test
    fun bricksAreDrawnByTheirTypeBuilderAndClicksReachTheHandler() {
        // The builder is registered before the data is set, so every row of type testText is built
        // by TextBuilder.
        BrickRegistry.registerBuilder("testText", TextBuilder())
        val list = BrickRecyclerView(context)
        list.layoutManager = LinearLayoutManager(context)
        val handler = Handler()
        list.setEventHandler(handler)
        list.setSingleTypeData("testText", listOf("a", "b", "c"))
        layout(list, 500, 1000)
        // Three strings give three bricks. The third has idxInGroup 2, zero-based within its
        // group, and index 3 is past the end, so getBrickInfo returns null.
        assertEquals(3, list.count)
        assertEquals(2, list.getBrickInfo(2)!!.positionInfo.idxInGroup)
        assertNull(list.getBrickInfo(3))
        // The holder exists only because the layout pass above bound the rows.
        val second = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("b", second.tag)
        second.performClick()
        assertEquals("b", handler.clicked)
    }

    @Test
    fun stickersAreAddedAndTheCurrentOneDeleted() {
        val view = StickerView(context)
        layout(view, 800, 800)
        // A fully transparent ColorDrawable is enough, since only the sticker's identity is
        // checked.
        val sticker = BaseDrawable(ColorDrawable(0))
        val deleted = ArrayList<BaseDrawable>()
        view.setOnStickerOperationListener(object : StickerView.OnStickerOperationListener {
            override fun onStickerAdded(sticker: BaseDrawable) {}
            override fun onStickerClicked(sticker: BaseDrawable) {}
            override fun onStickerDeleted(sticker: BaseDrawable) { deleted.add(sticker) }
            override fun onStickerDragFinished(sticker: BaseDrawable) {}
            override fun onStickerTouchedDown(sticker: BaseDrawable) {}
            override fun onStickerZoomFinished(sticker: BaseDrawable) {}
            override fun onStickerFlipped(sticker: BaseDrawable) {}
            override fun onStickerDoubleTapped(sticker: BaseDrawable) {}
        })
        // The added sticker becomes the current one, so the remove below acts on it.
        view.addSticker(sticker, StickerView.POSITION_KEEP)
        assertEquals(1, view.stickerCount)
        assertSame(sticker, view.currentSticker)
        // removeCurrentSticker returns true when there was one to remove, and reports it once to
        // onStickerDeleted.
        assertTrue(view.removeCurrentSticker())
        assertEquals(0, view.stickerCount)
        assertEquals(listOf(sticker), deleted)
    }

    @Test
    fun pausePointsAreReadFromTheDraftList() {
        // Parsing trims spaces and skips empty and non-numeric parts, so "1200, 3400,,x" yields
        // two points. An empty string yields none, and joining writes commas without spaces.
        assertEquals(listOf(1200, 3400), BreakPointUtil.parseBreakPoints("1200, 3400,,x"))
        assertTrue(BreakPointUtil.parseBreakPoints("").isEmpty())
        assertEquals("1200,3400", BreakPointUtil.toString(listOf(1200, 3400)))
    }
}

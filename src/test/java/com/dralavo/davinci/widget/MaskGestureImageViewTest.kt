package com.dralavo.davinci.widget

import android.graphics.Bitmap
import android.os.Bundle
import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import segment.ui.SegmentView

/** The cut-out page's mask brush: strokes can be undone and redone, and are saved and replayed over the mask. */
@RunWith(RobolectricTestRunner::class)
class MaskGestureImageViewTest {

    private var state = Pair(false, false)

    private fun view() = MaskGestureImageView(RuntimeEnvironment.getApplication()).apply {
        setICallback(object : SegmentView {
            override fun setUndoRedoState(canUndo: Boolean, canRedo: Boolean) {
                state = Pair(canUndo, canRedo)
            }
        })
        setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888))
        layout(0, 0, 100, 100)
        initMask(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888))
    }

    private fun MaskGestureImageView.stroke(x: Float) {
        onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10f, 0))
        onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, 60f, 0))
        onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, 60f, 0))
    }

    @Test
    fun strokesUndoRedoAndReplay() {
        val v = view()
        v.stroke(20f)
        assertEquals(Pair(true, false), state)
        assertTrue(v.hasChanged())
        v.undo()
        assertEquals(Pair(false, true), state)
        v.redo()
        v.undo()
        // A new stroke after an undo drops what could be redone.
        v.stroke(40f)
        assertEquals(Pair(true, false), state)

        val saved = Bundle()
        v.onSaveInstanceStateSerializable(saved)
        v.initMask(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888))
        assertEquals(Pair(false, false), state)
        v.onRestoreInstanceStateSerializable(saved)
        // The saved stroke is back (undoable), and restoring is not an edit of its own.
        assertEquals(Pair(true, false), state)
        assertFalse(v.hasChanged())
    }
}

package app.ui.layer

import android.app.Application
import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import kotlin.math.cos
import kotlin.math.sin

/**
 * The two-finger gesture of a template layer: turning the fingers turns the layer's content by the
 * change of the line between them, the short way round (a turn across the 180° line is a small
 * turn, not almost a full one), and spreading them scales it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TransformLayerTest {

    private fun event(action: Int, vararg pts: Pair<Float, Float>): MotionEvent {
        val props = Array(pts.size) { i -> MotionEvent.PointerProperties().apply { id = i; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(pts.size) { i -> MotionEvent.PointerCoords().apply { x = pts[i].first; y = pts[i].second } }
        return MotionEvent.obtain(0, 0, action, pts.size, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
    }

    /** The two fingers at [deg] on a circle of radius [r] around (1000, 1000). */
    private fun fingers(deg: Double, r: Float = 50f): Array<Pair<Float, Float>> {
        val a = Math.toRadians(deg)
        val dx = (r * cos(a)).toFloat()
        val dy = (r * sin(a)).toFloat()
        return arrayOf(1000f - dx to 1000f - dy, 1000f + dx to 1000f + dy)
    }

    @Test
    fun twoFingersTurnAndScaleTheContentTheShortWayRound() {
        val layer = TransformLayer(RuntimeEnvironment.getApplication()).apply {
            width = 100f; height = 100f; pivotX = 200f; pivotY = 200f
        }
        val start = fingers(170.0)
        layer.onTouch(event(MotionEvent.ACTION_DOWN, start[0]))
        layer.onTouch(event(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), *start))
        layer.onTouch(event(MotionEvent.ACTION_MOVE, *fingers(-170.0)))
        assertEquals(20f, layer.innerRotation, 0.01f)
        layer.onTouch(event(MotionEvent.ACTION_MOVE, *fingers(-150.0, 100f)))
        assertEquals(40f, layer.innerRotation, 0.01f)
        assertEquals(2f, layer.innerScale, 0.01f)
    }
}

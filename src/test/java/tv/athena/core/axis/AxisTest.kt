/*
 * Checks the Axis service locator with a service defined here. CounterService is bound through a
 * class named with the $$AxisBinder suffix. The tests expect getService to build one
 * CounterServiceImpl, return that same instance on later calls and call init once. After
 * destroyService, they expect unInit to be called and the next lookup to build a new instance. An
 * interface with no such binder class yields null.
 */
package tv.athena.core.axis

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

interface CounterService {
    fun next(): Int
}

class CounterServiceImpl : CounterService, AxisLifecycle {
    var inits = 0
    var unInits = 0
    private var count = 0
    /**
     * Pre-increment, so the first call on a fresh instance returns 1.
     */
    override fun next(): Int = ++count
    override fun init() { inits++ }
    override fun unInit() { unInits++ }
}

class `CounterService$$AxisBinder` : AxisProvider<CounterService> {
    override fun buildAxisPoint(clazz: Class<CounterService>): CounterService = CounterServiceImpl()
}

interface UnboundService

// The locator alone: a plain Application, since this test does not start the app.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AxisTest {

    @Test
    fun buildsServiceThroughItsBinderOnceAndDestroysIt() {
        val first = Axis.getService(CounterService::class.java)
        assertNotNull(first)
        assertEquals(1, first!!.next())
        val second = Axis.getService(CounterService::class.java)
        assertSame(first, second)
        assertEquals(2, second!!.next())
        assertEquals(1, (first as CounterServiceImpl).inits)

        Axis.destroyService(CounterService::class.java)
        assertEquals(1, first.unInits)
        val rebuilt = Axis.getService(CounterService::class.java)
        assertNotSame(first, rebuilt)
        assertEquals(1, rebuilt!!.next())
    }

    @Test
    fun serviceWithoutBinderIsNull() {
        assertNull(Axis.getService(UnboundService::class.java))
    }
}

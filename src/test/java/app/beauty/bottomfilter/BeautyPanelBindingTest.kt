package app.beauty.bottomfilter

import android.app.Application
import android.view.LayoutInflater
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The beauty panel of the record screen (BottomBeautyMainFragment.createBinding) inflates through
 * data binding, which finds its generated binding through the app's merged mapper.
 */
// A plain Application: booting the app here would start app-wide singletons (billing) on this test's looper.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BeautyPanelBindingTest {

    @Test
    fun theBeautyPanelBindingIsBuiltFromItsLayout() {
        val binding = BottomBeautyMainBinding.inflate(LayoutInflater.from(RuntimeEnvironment.getApplication()), null, false)
        assertTrue(binding is BottomBeautyMainBindingImpl)
        assertNotNull(binding.recyclerView)
    }
}

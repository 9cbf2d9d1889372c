/*
 * Sends a stats event when the first or second tab of the user home page is selected and writes a
 * debug log line for every selection.
 */
package app.homepage

import android.util.Log
import com.google.android.material.tabs.TabLayout
import app.stats.StatsReporter

class UserHomeTabListener : TabLayout.OnTabSelectedListener {

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // A null tab or a position other than 0 or 1 sends no event, though the log line still
        // runs.
        when(tab?.position){
            0 -> {
                StatsReporter.getInstance().onEvent("UserHomepageVideoTabClick")
            }
            1 -> {
                StatsReporter.getInstance().onEvent("UserHomepageLikeTabClick")
            }
        }
        Log.d("UserHomepageFragment","onTabSelected: tab=${tab?.position}")
    }

}

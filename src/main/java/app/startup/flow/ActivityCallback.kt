/*
 * Lets a startup step hand control on, passing the activity along.
 */
package app.startup.flow

import android.app.Activity

interface ActivityCallback {
    fun proceed(activity: Activity?)
}

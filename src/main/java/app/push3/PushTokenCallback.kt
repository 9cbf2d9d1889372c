/*
 * Implements the push token callback with empty bodies, so results are dropped.
 */
package app.push3

import com.yy.pushsvc.bridge.IYYPushTokenCallback

class PushTokenCallback : IYYPushTokenCallback {

    override fun onSuccess(token: String?) {

    }

    override fun onFailed(errorCode: Int) {

    }

}

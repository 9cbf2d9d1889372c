package app.viewmodel

import android.app.Application
import app.cache.call.CallViewModel
import d.t.a0

class LoginViewModel(context: Application) : CallViewModel(context) {
    val loginState = a0<Boolean>()

    fun setLoggedIn(loggedIn: Boolean) {
        loginState.p(loggedIn)
    }
}

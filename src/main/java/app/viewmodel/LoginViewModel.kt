/*
 * Holds a login flag in LiveData for observers; setLoggedIn() uses setValue, so it must run on the
 * main thread.
 */
package app.viewmodel

import android.app.Application
import app.cache.call.CallViewModel
import androidx.lifecycle.MutableLiveData

class LoginViewModel(context: Application) : CallViewModel(context) {
    val loginState = MutableLiveData<Boolean>()

    fun setLoggedIn(loggedIn: Boolean) {
        loginState.setValue(loggedIn)
    }
}

package app.lib.signin

import app.lib.signin.model.SignInConfig

/**
 * Holds the app's Google sign-in configuration. Sign-in itself is not rebuilt (no Google services here).
 */
class SignInManager private constructor() {
    @Volatile
    var signInConfig: SignInConfig? = null
        private set

    fun setSignInConfig(config: SignInConfig) {
        signInConfig = config
    }

    /** The configured client id, or null before start-up has configured sign-in. */
    fun clientId(): String? = signInConfig?.clientIdProvider?.clientId()

    companion object {
        private val INSTANCE = SignInManager()

        @JvmStatic
        fun getInstance(): SignInManager = INSTANCE
    }
}

/*
 * Collects an optional client id provider and settings through chained setters, and build() wraps
 * whatever was set in a SignInConfig, leaving null for any setter that was not called. Instances
 * come only from create(), and every build() reads the builder's current values.
 */
package app.lib.signin.model.build

import app.lib.signin.model.ClientIdProvider
import app.lib.signin.model.SignInConfig
import app.lib.signin.model.SignInSettings

class SignInConfigBuilder private constructor() {
    private var clientIdProvider: ClientIdProvider? = null
    private var settings: SignInSettings? = null

    fun setClientIdProvider(provider: ClientIdProvider): SignInConfigBuilder {
        clientIdProvider = provider
        return this
    }

    fun setSettings(settings: SignInSettings): SignInConfigBuilder {
        this.settings = settings
        return this
    }

    fun build(): SignInConfig = SignInConfig(clientIdProvider, settings)

    companion object {
        @JvmStatic
        fun create(): SignInConfigBuilder = SignInConfigBuilder()
    }
}

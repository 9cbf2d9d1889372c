package app.lib.signin.model

/** Gives the OAuth client id Google sign-in asks for. */
interface ClientIdProvider {
    fun clientId(): String
}

package app.lib.signin.model

/** The sign-in configuration handed to SignInManager. */
class SignInConfig(val clientIdProvider: ClientIdProvider?, val settings: SignInSettings?)

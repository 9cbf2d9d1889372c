package app.lib.signin.model

/** App-specific sign-in settings; the app's own implementation adds nothing to the defaults. */
interface SignInSettings

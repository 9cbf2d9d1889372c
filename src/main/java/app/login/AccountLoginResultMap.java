package app.login;


/**
 * Final class with no members beyond its d0 annotation.
 */
@d0
public final class AccountLoginResultMap {}

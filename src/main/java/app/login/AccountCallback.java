/*
 * Declares an empty interface with no methods in the login package.
 */
package app.login;

public interface AccountCallback {}

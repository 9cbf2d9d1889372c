/*
 * Per-environment base URLs, with getBaseUrl returning the one in effect.
 */
package app.http;

public interface EnvHost {

  String getBaseUrl();

  String getProductUrl();

  String getPreUrl();

  String getTestUrl();
}

/*
 * Holds the two shared EnvHost instances, each pairing a production and a test base URL, and
 * EnvHostImpl, which picks between them.
 */
package app.http;

public class EnvConfig {

  private static final EnvHost productionHost = new EnvHostImpl(
      "http://api.example",
      "http://api-test.example"
  );

  private static EnvHost defaultHost = new EnvHostImpl(
      "http://config.example/",
      "http://config-test.example/"
  );

  public static boolean debugMode;

  public static EnvHost getProductionHost() {
    return productionHost;
  }

  public static EnvHost getDefaultHost() {
    return defaultHost;
  }


  public static class EnvHostImpl implements EnvHost {

    String productUrl;
    String preUrl;
    String testUrl;

    /**
     * The pre-release URL defaults to the production URL.
     */
    public EnvHostImpl(String productUrl, String testUrl) {
      this(productUrl, testUrl, productUrl);
    }

    public EnvHostImpl(String productUrl, String testUrl, String preUrl) {
      this.productUrl = productUrl;
      this.testUrl = testUrl;
      this.preUrl = preUrl;
    }

    public String getProductUrl() {
      return productUrl;
    }

    public String getPreUrl() {
      return preUrl;
    }

    public String getTestUrl() {
      return testUrl;
    }

    public String getBaseUrl() {
      // The setting "vfly.server.url" (the local stand-in server of tests and the start command)
      // points the API hosts at one server.
      String serverUrl = System.getProperty("vfly.server.url");
      if (serverUrl != null && !serverUrl.isEmpty()) {
        // Retrofit requires a base URL ending in a slash, so a property value x becomes x/.
        return serverUrl + "/";
      }
      // Without the property, the choice among product, pre and test URLs is left to
      // EnvUrlResolver.
      return EnvUrlResolver.resolveUrl(this);
    }
  }

}

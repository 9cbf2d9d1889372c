/*
 * Builds a map of six tracking keys, each starting as an empty string; the constructor is
 * package-private, and Holder's static block creates an instance.
 */
package app.util3;

import java.util.HashMap;
import java.util.Map;

public class TrackingParams {

  public final Map<String, Object> params;

  TrackingParams() {
    params = new HashMap<>();
    new HashMap<>();

    params.put("af_status", "");
    params.put("media_source", "");
    params.put("agency", "");
    params.put("campaign", "");
    params.put("abflag", "");
    params.put("af_ad", "");
  }

  static final class Holder {
    static {
      new TrackingParams();
    }
  }

  public interface Callback2 {
  }

}

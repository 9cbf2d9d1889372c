package app.http;

import com.bi.baseapi.uriprovider.Env;
import com.bi.basesdk.EnvUriSetting;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.CommonUtils;

/**
 * Picks the host URL for the current env.
 *
 * @see DefaultRepository
 */
public final class EnvUrlResolver {

  /**
   * @param envHost the host of specified api Env.
   * @return the url matches the specified api Env for the current device
   */
  public static String resolveUrl(EnvHost envHost) {
    final boolean dbg = BasicConfig.getInstance().isDebuggable();
    String hostToUse;
    if (dbg) {
      Env uriSetting = EnvUriSetting.getUriSetting();
      if (uriSetting == Env.Product) {
        if (CommonUtils.isEnvProductPre()) {
          hostToUse = envHost.getPreUrl();
        } else {
          hostToUse = envHost.getProductUrl();
        }
      } else {
        hostToUse = envHost.getTestUrl();
      }
    } else {
      hostToUse = envHost.getProductUrl();
    }
    return hostToUse;
  }
}

// Stand-in for app.common.loginsdk.config.LoginConfig of the maker's login SDK (not served): one
// provider's settings, handed to LoginManager.init.
package app.common.loginsdk.config;

public interface LoginConfig {
}

// Stand-in for app.common.loginsdk.config.builder.LoginConfigBuilder of the maker's login SDK (not
// served): collects the providers' configs for LoginManager.init.
package app.common.loginsdk.config.builder;

import app.common.loginsdk.config.LoginConfig;

import java.util.ArrayList;
import java.util.List;

public final class LoginConfigBuilder {
    private final List<LoginConfig> configs = new ArrayList<>();

    public static LoginConfigBuilder create() {
        return new LoginConfigBuilder();
    }

    public LoginConfigBuilder addConfig(LoginConfig config) {
        configs.add(config);
        return this;
    }

    public List<LoginConfig> build() {
        return new ArrayList<>(configs);
    }
}

package app.jalvevan;

/** Used when the host app gives no UiConfig: the default editor theme. */
public class DefaultUiConfigImpl implements UiConfig {
    @Override
    public int getThemeType() {
        return 0;
    }
}

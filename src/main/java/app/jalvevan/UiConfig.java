package app.jalvevan;

/** Look of the editor the host app asks for: theme type 1 selects the Biugo theme. */
public interface UiConfig {
    int getThemeType();
}

package app.jalvevan;

import androidx.annotation.StyleRes;

/**
 * Returning 0 makes JalveVan fall back to VideoEditorTheme.
 */
public interface ThemeService {
    @StyleRes
    int getThemeRes();
}

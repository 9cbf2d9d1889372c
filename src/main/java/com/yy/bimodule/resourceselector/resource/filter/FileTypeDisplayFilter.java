package com.yy.bimodule.resourceselector.resource.filter;

import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import java.util.Locale;

/**
 * Lists resources by file extension: mode 1 shows only files with one of the extensions, mode 2
 * hides them (e.g. mode 2 with "gif" keeps animated GIFs out of the picker).
 */
public class FileTypeDisplayFilter implements DisplayFilter {
    public static final int MODE_ONLY = 1;
    public static final int MODE_EXCLUDE = 2;

    private final int mode;
    private final String[] extensions;

    public FileTypeDisplayFilter(int mode, String... extensions) {
        this.mode = mode;
        this.extensions = extensions == null ? new String[0] : extensions;
    }

    @Override
    public boolean display(LocalResource resource) {
        boolean matches = false;
        String path = resource == null || resource.path == null ? "" : resource.path.toLowerCase(Locale.US);
        String mime = resource == null || resource.mimeType == null ? "" : resource.mimeType.toLowerCase(Locale.US);
        for (String ext : extensions) {
            String e = ext.toLowerCase(Locale.US);
            if (path.endsWith("." + e) || mime.endsWith("/" + e)) {
                matches = true;
                break;
            }
        }
        return mode == MODE_EXCLUDE ? !matches : matches;
    }
}

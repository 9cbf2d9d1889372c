package app.video.convert;

import java.util.ArrayList;
import java.util.List;

/**
 * A dotted version ("4.9.2.1", "3.1.0-SNAPSHOT"; anything after '-' is ignored) compared part by
 * part, missing parts counting as 0. A part that is not a number throws NumberFormatException.
 */
public class VersionNumber implements Comparable<VersionNumber> {
    private final String versionString;
    private final List<Integer> parts = new ArrayList<>();

    public VersionNumber(String version) {
        versionString = version;
        String plain = version.contains("-") ? version.substring(0, version.indexOf('-')) : version;
        for (String part : plain.trim().split("\\.")) {
            parts.add(Integer.parseInt(part.trim()));
        }
    }

    public String getVersionString() {
        return versionString;
    }

    @Override
    public int compareTo(VersionNumber other) {
        int n = Math.max(parts.size(), other.parts.size());
        for (int i = 0; i < n; i++) {
            int a = i < parts.size() ? parts.get(i) : 0;
            int b = i < other.parts.size() ? other.parts.get(i) : 0;
            if (a != b) return a < b ? -1 : 1;
        }
        return 0;
    }
}

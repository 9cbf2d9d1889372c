/*
 * The constructor rejects null and non-numeric forms, so compareTo and hashCode can parse every
 * part without further checks. Equality follows the numeric comparison. The hash drops trailing
 * zero parts, so "1.2" and "1.2.0" hash alike.
 */
package com.ai.material.pro.util;

/**
 * A dotted version such as "1.2.10", compared part by part as numbers; missing parts count as 0.
 */
public class Version implements Comparable<Version> {
    private final String version;

    public Version(String version) {
        // The string is trimmed before matching and storing, so " 1.2 " is kept as "1.2", while
        // "1..2" or "v1" throw.
        if (version == null || !version.trim().matches("[0-9]+(\\.[0-9]+)*")) {
            throw new IllegalArgumentException("Invalid version format: " + version);
        }
        this.version = version.trim();
    }

    public final String get() {
        return version;
    }

    @Override
    public int compareTo(Version that) {
        if (that == null) {
            return 1;
        }
        String[] a = version.split("\\.");
        String[] b = that.version.split("\\.");
        int n = Math.max(a.length, b.length);
        for (int i = 0; i < n; i++) {
            // Parts are compared as numbers, not text. Comparing "1.2.10" with "1.2.9", the first
            // two parts match and 10 > 9 gives 1. Likewise "1.02" equals "1.2".
            long x = i < a.length ? Long.parseLong(a[i]) : 0;
            long y = i < b.length ? Long.parseLong(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Version && compareTo((Version) o) == 0;
    }

    @Override
    public int hashCode() {
        String[] parts = version.split("\\.");
        int n = parts.length;
        // Trailing zero parts are cut here: "1.2.0" gives n = 2, the same hash as "1.2".
        while (n > 0 && Long.parseLong(parts[n - 1]) == 0) {
            n--;
        }
        int h = 1;
        for (int i = 0; i < n; i++) {
            long v = Long.parseLong(parts[i]);
            h = 31 * h + (int) (v ^ (v >>> 32));
        }
        return h;
    }

    @Override
    public String toString() {
        return version;
    }
}

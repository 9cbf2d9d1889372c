package com.ai.material.pro.bean;

/**
 * What a pro edit session is opened with: the material/pattern ids, the working resource path and
 * the minimum OrangeFilter version the material needs (empty: no check).
 */
public class ProSessionConfig {
    public String materialId;
    public String patternId;
    public String inputResourcePath;
    public String minVersion;

    public static class Builder {
        private final ProSessionConfig config = new ProSessionConfig();

        public Builder materialId(String materialId) { config.materialId = materialId; return this; }

        public Builder patternId(String patternId) { config.patternId = patternId; return this; }

        public Builder inputResourcePath(String inputResourcePath) { config.inputResourcePath = inputResourcePath; return this; }

        public Builder minVersion(String minVersion) { config.minVersion = minVersion; return this; }

        public ProSessionConfig build() {
            ProSessionConfig out = new ProSessionConfig();
            out.materialId = config.materialId;
            out.patternId = config.patternId;
            out.inputResourcePath = config.inputResourcePath;
            out.minVersion = config.minVersion;
            return out;
        }
    }
}

/*
 * Holds the settings for adding one effect and builds them with a nested Builder. The Builder
 * fills a private working config that starts empty or is seeded field by field from an existing
 * config. build copies the working fields into a new EffectConfig, so one builder can produce
 * several configs, and later setter calls leave configs already built unchanged. The copies are
 * shallow: the item and both transform objects are shared between the source, the builder and
 * every built config.
 */
package com.dralavo.velrenix.bean;

/**
 * How an effect is added: the effect item, the user's input (file path or text), the input type
 * (0 none, 1 image, 2 video/resource, 3 text), the cut-out state (0 undecided, 1 cut out, 2 not) and the
 * inner/outer transforms as canvas ratios.
 */
public class EffectConfig {
    public EffectItem item;
    public String inputPath;
    public String inputText;
    public int inputType;
    public int cutoutStatus;
    public EffectTransformInfo inner;
    public EffectTransformInfo outer;

    public static class Builder {
        private final EffectConfig config = new EffectConfig();

        public Builder() {
        }

        /**
         * A null source gives the same empty builder as the no-argument constructor.
         */
        public Builder(EffectConfig from) {
            if (from != null) {
                config.item = from.item;
                config.inputPath = from.inputPath;
                config.inputText = from.inputText;
                config.inputType = from.inputType;
                config.cutoutStatus = from.cutoutStatus;
                config.inner = from.inner;
                config.outer = from.outer;
            }
        }

        public Builder setEffectItem(EffectItem item) { config.item = item; return this; }

        public Builder setInputPath(String inputPath) { config.inputPath = inputPath; return this; }

        public Builder setInputText(String inputText) { config.inputText = inputText; return this; }

        public Builder setInputType(int inputType) { config.inputType = inputType; return this; }

        public Builder setCutoutStatus(int cutoutStatus) { config.cutoutStatus = cutoutStatus; return this; }

        public Builder setInnerTransformInfo(EffectTransformInfo inner) { config.inner = inner; return this; }

        public Builder setOuterTransformInfo(EffectTransformInfo outer) { config.outer = outer; return this; }

        /**
         * Returns a copy rather than the working config, because the builder keeps the working
         * config for further setter calls.
         */
        public EffectConfig build() {
            EffectConfig out = new EffectConfig();
            out.item = config.item;
            out.inputPath = config.inputPath;
            out.inputText = config.inputText;
            out.inputType = config.inputType;
            out.cutoutStatus = config.cutoutStatus;
            out.inner = config.inner;
            out.outer = config.outer;
            return out;
        }
    }
}

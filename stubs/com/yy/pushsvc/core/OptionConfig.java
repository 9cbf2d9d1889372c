// Stand-in for the maker's push SDK option set (com.yy.pushsvc.core.OptionConfig), which no registry
// serves: plain values built by its Builder, read under the SDK's own field names. Called members only.
package com.yy.pushsvc.core;

public class OptionConfig {
    public final boolean optTestModle;
    public final boolean optInnerOnShow;
    public final boolean optEnableTemplate;
    public final boolean optEnableOutline;
    public final boolean optEnableExtReport;

    private OptionConfig(Builder b) {
        optTestModle = b.testMode;
        optInnerOnShow = b.innerOnShow;
        optEnableTemplate = b.enableTemplate;
        optEnableOutline = b.enableOutline;
        optEnableExtReport = b.enableExtReport;
    }

    public static class Builder {
        private boolean testMode;
        private boolean innerOnShow;
        private boolean enableTemplate;
        private boolean enableOutline;
        private boolean enableExtReport;

        public Builder setOptTestModle(boolean v) { testMode = v; return this; }

        public Builder setOptInnerOnShow(boolean v) { innerOnShow = v; return this; }

        public Builder setOptEnableTemplate(boolean v) { enableTemplate = v; return this; }

        public Builder setOptEnableOutline(boolean v) { enableOutline = v; return this; }

        public Builder setOptEnableExtReport(boolean v) { enableExtReport = v; return this; }

        public OptionConfig build() { return new OptionConfig(this); }
    }
}

// Stand-in for the maker's push SDK statistics reporter (com.yy.pushsvc.services.report.PushReporter),
// which no registry serves (the decompiled copy in src/main/java needs the maker's statistics SDK and
// stays pending). Called members only: the switch that turns its statistics upload off.
package com.yy.pushsvc.services.report;

public class PushReporter {
    private static final PushReporter INSTANCE = new PushReporter();
    private volatile boolean closeWellato;

    public static PushReporter getInstance() {
        return INSTANCE;
    }

    public void setCloseWellato(boolean closeWellato) {
        this.closeWellato = closeWellato;
    }

    public boolean isCloseWellato() {
        return closeWellato;
    }
}

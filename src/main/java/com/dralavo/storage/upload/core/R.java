package com.dralavo.storage.upload.core;

@SuppressWarnings("unused")
public final class R {

    // region String部分
    public static final class string {
        public static final int app_name=0x7f120047;
        private string() {
        }
    }
    private R() {
    }
    // endregion
}

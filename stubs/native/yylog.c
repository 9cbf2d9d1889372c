/*
 * Stand-in for the maker's native log library libyylog.so (GUIDE case 10).
 * The app's Java/Kotlin code only loads it (NativeLibraryChecker, System.loadLibrary("yylog")) to
 * check that the install is complete; no native method of it is called. Built at build time by
 * tools/native-libs.sh into app/target/native, which the tests and the start command put on
 * java.library.path.
 */
int yylog_stand_in_version(void) {
    return 1;
}

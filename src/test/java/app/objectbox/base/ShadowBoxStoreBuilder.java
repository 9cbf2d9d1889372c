package app.objectbox.base;

import io.objectbox.BoxStore;
import io.objectbox.BoxStoreBuilder;
import io.objectbox.exception.DbException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A machine without ObjectBox's native library (it is served for x86-64 Linux only), for a test
 * that names it in its @Config (with instrumentedPackages io.objectbox): every store build fails
 * as it does on Arm, and the app's drafts run without a store.
 */
@Implements(BoxStoreBuilder.class)
public class ShadowBoxStoreBuilder {

    @Implementation
    protected BoxStore build() {
        throw new DbException("no ObjectBox store in the tests");
    }
}

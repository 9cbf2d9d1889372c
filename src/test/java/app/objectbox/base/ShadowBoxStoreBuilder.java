package app.objectbox.base;

import io.objectbox.BoxStore;
import io.objectbox.BoxStoreBuilder;
import io.objectbox.exception.DbException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The store boundary of the tests: ObjectBox has a native library for x86-64 Linux only, so no
 * test opens a BoxStore (the tests run on Arm too). Every store build fails as it does where
 * the library is missing; the app's drafts then run without a store.
 */
@Implements(BoxStoreBuilder.class)
public class ShadowBoxStoreBuilder {

    @Implementation
    protected BoxStore build() {
        throw new DbException("no ObjectBox store in the tests");
    }
}

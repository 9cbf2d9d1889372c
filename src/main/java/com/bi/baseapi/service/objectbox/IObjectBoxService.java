package com.bi.baseapi.service.objectbox;

import io.objectbox.Box;
import io.objectbox.BoxStore;

/**
 * The app's ObjectBox stores: one store per signed-in user (named by the user), "0" before
 * sign-in. Accessors get their boxes here and are told when the current store changes.
 */
public interface IObjectBoxService {

    /** Name of the store in use now. */
    String getBoxStoreName();

    /** The box of this entity class in the named store. */
    <T> Box<T> getBox(String boxStoreName, Class<T> entityClass);

    /** The box of this entity class in the current store. */
    <T> Box<T> boxFor(Class<T> entityClass);

    void addOnNewBoxStoreListener(OnNewBoxStoreListener listener);

    /** Told the new store and its name when the current store changes; returns whether it rebound. */
    interface OnNewBoxStoreListener {
        boolean onNewBoxStore(BoxStore boxStore, String boxStoreName);
    }
}

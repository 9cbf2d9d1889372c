/*
 * Accessor for ExposePrivate entities with the same store following and owner-based routing as the
 * edit accessor; createExposePrivate stamps the current store name as the owner.
 */
package app.objectbox.store;

import app.objectbox.base.ObjectBoxAccessor;

import com.bi.minivideo.opt.ExposePrivate;
import com.yy.mobile.util.log.MLog;

import io.objectbox.Box;

import io.objectbox.BoxStore;

public class ExposePrivateAccessor extends ObjectBoxAccessor<ExposePrivate> {

    @Override
    public boolean onNewBoxStore(BoxStore boxStore, String clearCache) {
        Box<ExposePrivate> oldBox = box;
        cache.clear();

        // The same three cases as the other private accessors: "0" to a named store rebinds
        // directly, other name changes defer to the base flag, and an unchanged name does nothing.
        if (!"0".equals(clearCache) && "0".equals(boxStoreName)) {
            box = boxStore.boxFor(ExposePrivate.class);
            boxStoreName = clearCache;

        } else if (!boxStoreName.equals(clearCache)) {
            super.onNewBoxStore(boxStore, clearCache);
        }
        if (box != oldBox) {
            return true;
        }
        return false;

    }

    public ExposePrivate createExposePrivate() {
        ExposePrivate draft = new ExposePrivate();
        draft.owner = boxStoreName;
        super.insertEntity(draft);
        return draft;
    }


    public void saveExposePrivate(ExposePrivate exposePrivate) {
        // Null is ignored, but owner is dereferenced below, so a non-null entity must have a
        // non-null owner.
        if (exposePrivate == null) {
            return;
        }
        // Entities of another store go straight into that store's box without touching this cache.
        if (!exposePrivate.owner.equals(boxStoreName)) {
            try {
                objectBoxService.getBox(exposePrivate.owner, entityClass)
                    .put(exposePrivate);
            } catch (RuntimeException e) {
                MLog.error("ExposePrivateObjectBoxAccessor", e);
            }
        } else {
            super.updateEntity(exposePrivate);
        }
    }
}

/*
 * ObjectBox accessor for EditPrivate entities that follows the current box store and routes each
 * save by the entity's owner. New entities take the current store name as their owner. Saving an
 * entity owned by another store writes straight into that store's box and skips this cache.
 */
package app.objectbox.store;

import android.text.TextUtils;

import app.objectbox.base.ObjectBoxAccessor;

import com.bi.minivideo.opt.EditPrivate;
import com.yy.mobile.util.log.MLog;

import io.objectbox.Box;

import io.objectbox.BoxStore;

public class EditPrivateAccessor extends ObjectBoxAccessor<EditPrivate> {

    @Override
    public boolean onNewBoxStore(BoxStore boxStore, String clearCache) {
        Box<EditPrivate> oldBox = box;
        cache.clear();

        // Leaving store "0" for a named store rebinds at once, whatever reattachOnStore says; any
        // other name change goes to the base, which rebinds only when that flag is set; the same
        // name changes nothing.
        if (!"0".equals(clearCache) && "0".equals(boxStoreName)) {
            box = boxStore.boxFor(EditPrivate.class);
            boxStoreName = clearCache;

        } else if (!boxStoreName.equals(clearCache)) {
            super.onNewBoxStore(boxStore, clearCache);
        }
        // True only when the box reference changed: "0" to "123" returns true, while "123" to "0"
        // with the flag unset returns false.
        if (box != oldBox) {
            return true;
        }
        return false;

    }

    public EditPrivate createEditPrivate() {
        EditPrivate draft = new EditPrivate();
        draft.owner = boxStoreName;
        // If no box is bound, the insert is skipped and the returned entity stays unstored.
        super.insertEntity(draft);
        return draft;
    }

    public final boolean isValid(EditPrivate editPrivate) {
        if (editPrivate == null) {
            MLog.error("ObjectBox", "editPrivate null");
            return false;
        }
        if (editPrivate.owner == null) {
            MLog.error("ObjectBox", "editPrivate owner null");
            return false;
        }
        return true;
    }

    public void saveEditPrivate(EditPrivate editPrivate) {
        if (!isValid(editPrivate)) {
            return;
        }
        // TextUtils.equals accepts a null store name here.
        if (!TextUtils.equals(editPrivate.owner, boxStoreName)) {
            try {
                objectBoxService.getBox(editPrivate.owner, entityClass)
                    .put(editPrivate);
            } catch (RuntimeException e) {
                MLog.error("EditPrivateObjectBoxAccessor", e);
            }
        } else {
            super.updateEntity(editPrivate);
        }
    }
}

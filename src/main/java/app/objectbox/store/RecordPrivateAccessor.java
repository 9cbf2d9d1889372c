/*
 * Accessor for RecordPrivate entities with the same store switching and owner-based saving as the
 * other private accessors; createRecordPrivate stamps the current store name and inserts the
 * entity at once.
 */
package app.objectbox.store;

import app.objectbox.base.ObjectBoxAccessor;

import com.bi.minivideo.opt.RecordPrivate;
import com.yy.mobile.util.log.MLog;

import io.objectbox.Box;

import io.objectbox.BoxStore;

public class RecordPrivateAccessor extends ObjectBoxAccessor<RecordPrivate> {

    @Override
    public boolean onNewBoxStore(BoxStore boxStore, String clearCache) {
        Box<RecordPrivate> oldBox = box;
        cache.clear();

        if (!"0".equals(clearCache) && "0".equals(boxStoreName)) {
            box = boxStore.boxFor(RecordPrivate.class);
            boxStoreName = clearCache;

        } else if (!boxStoreName.equals(clearCache)) {
            super.onNewBoxStore(boxStore, clearCache);
        }
        // True only when the box reference changed, for example on the first move from "0" to a
        // named store.
        if (box != oldBox) {
            return true;
        }
        return false;

    }

    public RecordPrivate createRecordPrivate() {
        RecordPrivate record = new RecordPrivate();
        record.owner = boxStoreName;
        super.insertEntity(record);
        return record;
    }

    public void saveRecordPrivate(RecordPrivate recordPrivate) {
        // Null is ignored, but a non-null entity needs a non-null owner for the comparison below.
        if (recordPrivate == null) {
            return;
        }
        if (!recordPrivate.owner.equals(boxStoreName)) {
            try {
                objectBoxService.getBox(recordPrivate.owner, entityClass)
                    .put(recordPrivate);
            } catch (RuntimeException e) {
                MLog.error("RecordPrivateObjectBoxAssessor", e);
            }
        } else {
            super.updateEntity(recordPrivate);
        }
    }
}
